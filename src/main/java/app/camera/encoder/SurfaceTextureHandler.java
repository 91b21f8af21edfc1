/*
 * Binds a TextureView's surface texture to the owner's camera: once the texture is available and
 * the owner is running, it attaches the texture directly, or for camera 11001 outside preview mode
 * wraps it in a Surface registered with addPreviewSurface, and calls startPreview only outside
 * preview mode. On destruction it undoes whichever attachment was made, using the stored surface
 * as the marker.
 */
package app.camera.encoder;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;

public final class SurfaceTextureHandler implements TextureView.SurfaceTextureListener {
    public Surface surface;
    public final CameraEncoder owner;

    public SurfaceTextureHandler(CameraEncoder owner) {
        this.owner = owner;
    }

    @Override
    public final void onSurfaceTextureAvailable(
        @NonNull SurfaceTexture surfaceTexture, int width, int height
    ) {
        CameraEncoder owner = this.owner;
        // Nothing is attached while the owner is stopped.
        if (!owner.running) {
            return;
        }

        if (owner.camera.isPreview()) {
            owner.camera.addTexture(surfaceTexture, owner.rotation);
            owner.camera.setTexture(surfaceTexture, owner.rotation);
        } else {
            // 摄像头 11001 通过 Surface 预览，其他摄像头直接绑定纹理。
            if (owner.camera.getCameraId() == 11001) {
                Surface surface = new Surface(surfaceTexture);
                this.surface = surface;
                owner.camera.addPreviewSurface(surface, 60000);
            } else {
                owner.camera.addTexture(surfaceTexture, owner.rotation);
                owner.camera.setTexture(surfaceTexture, owner.rotation);
            }
            owner.camera.startPreview();

        }
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        synchronized (this) {
            // Surface 非空表示当前走 addPreviewSurface 分支，须用 rmPreviewSurface 释放；否则用 rmTexture。
            if (this.surface != null) {
                owner.camera.rmPreviewSurface(this.surface, 60000);
                this.surface.release();
                this.surface = null;
            } else {
                owner.camera.rmTexture(surfaceTexture, owner.rotation);
            }
            // Returning false tells TextureView not to release the SurfaceTexture itself.
            return false;
        }
    }

    @Override
    public final void onSurfaceTextureSizeChanged(
        @NonNull SurfaceTexture surfaceTexture, int width, int height
    ) {

    }

    @Override
    public final void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {

    }
}
