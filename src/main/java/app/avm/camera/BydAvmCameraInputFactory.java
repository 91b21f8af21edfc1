/*
 * Creates a BydAvmCameraInput for each CameraKey whose backend is BYD_AVM, taking the camera id,
 * mode and size from the key and the shared context and enabled flag from this factory.
 */
package app.avm.camera;

import android.content.Context;

import androidx.annotation.Nullable;

import app.dispatch.CameraKey;
import app.dispatch.PipelineProvider;

import com.elreto.diplus.camera.fanout.core.CameraBackend;

/**
 * BYD AVMCamera 输入端工厂。
 */
public final class BydAvmCameraInputFactory implements PipelineProvider {
    public final @Nullable Context context;
    public final boolean enabled;
    public BydAvmCameraInputFactory(@Nullable Context context, boolean enabled) {
        this.context = context;
        this.enabled = enabled;
    }

    @Override public CameraBackend backend() { return CameraBackend.BYD_AVM; }
    @Override public boolean supports(CameraKey key) { return key.backend == CameraBackend.BYD_AVM; }
    @Override public BydAvmCameraInput createInput(CameraKey key) {
        return new BydAvmCameraInput(context, key.cameraId, key.mode, key.width, key.height, enabled);
    }
}
