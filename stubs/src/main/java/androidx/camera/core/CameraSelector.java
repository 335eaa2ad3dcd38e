/* Stand-in for CameraX, which no registry here serves, over no camera: see ProcessCameraProvider. */
package androidx.camera.core;

public class CameraSelector {
    public static final int LENS_FACING_FRONT = 0;

    public static class Builder {
        /**
         * The lens facing is ignored here, whereas CameraX then selects only cameras that face
         * that way.
         */
        public Builder requireLensFacing(int lensFacing) {
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector();
        }
    }
}
