/* Stand-in for CameraX, which no registry here serves, over no camera: see ProcessCameraProvider. */
package androidx.camera.core;

/** The visible part of a preview. */
public class ViewPort {
}
