/* Stand-in for CameraX, which no registry here serves, over no camera: see ProcessCameraProvider. */
package androidx.camera.core;

public class Preview {
    /** Where a preview's frames would be drawn. */
    public interface SurfaceProvider {
    }

    private Preview() {
    }

    /**
     * Does nothing here; in CameraX this is where frames start going to the provider.
     */
    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    }

    public static class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
