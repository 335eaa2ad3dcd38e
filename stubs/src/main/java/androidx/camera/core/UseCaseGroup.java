/* Stand-in for CameraX, which no registry here serves, over no camera: see ProcessCameraProvider. */
package androidx.camera.core;

public class UseCaseGroup {
    public static class Builder {
        /**
         * Drops the use case; CameraX adds it.
         */
        public Builder addUseCase(Preview useCase) {
            return this;
        }

        public Builder setViewPort(ViewPort viewPort) {
            return this;
        }

        public UseCaseGroup build() {
            return new UseCaseGroup();
        }
    }
}
