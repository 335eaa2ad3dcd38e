/* Stand-in for CameraX, which no registry here serves, over no camera: see ProcessCameraProvider. */
package androidx.camera.core;

public class CameraSelector {
    public static final int LENS_FACING_FRONT = 0;

    private final int lensFacing;

    private CameraSelector(int lensFacing) {
        this.lensFacing = lensFacing;
    }

    public static class Builder {
        private int lensFacing;

        public Builder requireLensFacing(int lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector(lensFacing);
        }
    }
}
