package com.elreto.diplus.host.persistent;

/**
 * Ends a remote audio session on the main thread: kind 0 when its player did not attach and start
 * in time, kind 1 when the player's process died (its audio stopped with it, its release unconfirmed).
 */
public final class ActivityTimeoutTask implements Runnable {
    public final RemoteAudioController.PlayerCallback callback;
    public final int kind;

    public ActivityTimeoutTask(RemoteAudioController.PlayerCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        RemoteAudioController controller = callback.controller;
        if (kind == 0) {
            controller.finish(callback.session, false, false, "车外播放器启动超时");
        } else {
            controller.finish(callback.session, false, false, "车外播放器进程已退出");
        }
    }
}
