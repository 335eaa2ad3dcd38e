/* Stand-in for CameraX, which no registry here serves, over no camera: see ProcessCameraProvider. */
package androidx.camera.core;

import java.util.ArrayList;
import java.util.List;

public class UseCaseGroup {
    private final List<Preview> useCases;
    private final ViewPort viewPort;

    private UseCaseGroup(List<Preview> useCases, ViewPort viewPort) {
        this.useCases = useCases;
        this.viewPort = viewPort;
    }

    public static class Builder {
        private final List<Preview> useCases = new ArrayList<>();
        private ViewPort viewPort;

        public Builder addUseCase(Preview useCase) {
            useCases.add(useCase);
            return this;
        }

        public Builder setViewPort(ViewPort viewPort) {
            this.viewPort = viewPort;
            return this;
        }

        public UseCaseGroup build() {
            return new UseCaseGroup(useCases, viewPort);
        }
    }
}
