/*
 * Stand-in for CameraX's camera provider, which no registry here serves; a camera is a device.
 * It takes the fragment's use cases and hands back a camera that takes a zoom; it shows no picture.
 */
package androidx.camera.lifecycle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCaseGroup;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider instance = new ProcessCameraProvider();
    private static final long CAMERA_START_MILLIS = 100;

    private ProcessCameraProvider() {
    }

    /** Like the real provider, it is ready only once the camera has started, after this call returns. */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        SettableFuture<ProcessCameraProvider> future = SettableFuture.create();
        new Handler(Looper.getMainLooper()).postDelayed(() -> future.set(instance), CAMERA_START_MILLIS);
        return future;
    }

    public void unbindAll() {
    }

    /**
     * Binds nothing and opens no camera, unlike CameraX, which binds the group's use cases to this
     * lifecycle.
     */
    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCaseGroup useCaseGroup) {
        return new Camera();
    }
}
