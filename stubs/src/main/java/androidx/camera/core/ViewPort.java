/* Stand-in for CameraX, which no registry here serves, over no camera: see ProcessCameraProvider. */
package androidx.camera.core;

/** The visible part of a preview, by its size in pixels. */
public class ViewPort {
    private final int width;
    private final int height;

    public ViewPort(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
