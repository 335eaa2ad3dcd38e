/* Stand-in for CameraX, which no registry here serves, over no camera: see ProcessCameraProvider. */
package androidx.camera.core;

public class Camera {
    private final CameraControl cameraControl = new CameraControl();

    public CameraControl getCameraControl() {
        return cameraControl;
    }
}
