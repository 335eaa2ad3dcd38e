/* Stand-in for CameraX, which no registry here serves, over no camera: see ProcessCameraProvider. */
package androidx.camera.core;

public class CameraControl {
    /** linearZoom runs from 0 (widest) to 1 (closest); with no camera there is nothing to zoom. */
    public void setLinearZoom(float linearZoom) {
    }
}
