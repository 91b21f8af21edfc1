package com.elreto.diplus.host.persistent;

/**
 * A remote audio step posted on the controller's main handler: kind 0 starts the session made
 * current, any other kind cancels it.
 */
public final class AudioRunnable implements Runnable {
    public final RemoteAudioController controller;
    public final RemoteAudioController.AudioSession session;
    public final int kind;

    public AudioRunnable(RemoteAudioController controller, RemoteAudioController.AudioSession session, int kind) {
        this.controller = controller;
        this.session = session;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            controller.start(session);
        } else {
            controller.finish(session, false, false, "取消车外音频");
        }
    }
}
