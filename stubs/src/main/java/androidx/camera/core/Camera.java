/* Stand-in for CameraX, which no registry here serves, over no camera: see ProcessCameraProvider. */
package androidx.camera.core;

public class Camera {
    public CameraControl getCameraControl() {
        // Gives a new control that does nothing, whereas CameraX's control drives the bound
        // camera.
        return new CameraControl();
    }
}
