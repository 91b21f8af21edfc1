/*
 * Reacts to the death of a remote binder by dispatching on kind to one of three owners. Kind 0
 * posts work for a PreviewLoader to its main handler. Kind 1 posts an ActivityTimeoutTask for a
 * player callback on its controller's main handler. Any other kind stops an ExternalAudioPlayer
 * directly from binderDied.
 */
package app.display;

import android.os.IBinder;

import app.externalaudio.ExternalAudioPlayer;
import com.elreto.diplus.host.persistent.ActivityTimeoutTask;
import com.elreto.diplus.host.persistent.RemoteAudioController;

public final class DeathHandler implements IBinder.DeathRecipient {
    public final int kind;
    /**
     * Must be of the type that kind selects, or binderDied throws ClassCastException.
     */
    public final Object target;

    public DeathHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void binderDied() {
        Object this_ = target;
        switch (kind) {
            case 0: {
                PreviewLoader loader = (PreviewLoader) this_;
                loader.mainHandler.post(new androidx.camera.camera2.interop.b(5, loader, false));
                break;
            }
            case 1:
                RemoteAudioController.PlayerCallback callback = (RemoteAudioController.PlayerCallback) this_;
                RemoteAudioController host = callback.controller;
                host.mainHandler.post(new ActivityTimeoutTask(callback, 1));
                break;
            default:
                ExternalAudioPlayer player = (ExternalAudioPlayer) this_;
            player.stop();
            break;
        }
    }
}
