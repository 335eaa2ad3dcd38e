/* Stand-in for CameraX, which no registry here serves, over no camera: see ProcessCameraProvider. */
package androidx.camera.core;

public class CameraControl {
    private float linearZoom;

    /** linearZoom runs from 0 (widest) to 1 (closest). */
    public void setLinearZoom(float linearZoom) {
        this.linearZoom = linearZoom;
    }
}
