/*
 * Ends an ExternalAudioController execution from a timer or callback, with mode choosing the case:
 * mode 0 acts only if no player has attached yet, and any other mode acts whether or not a player
 * is attached. Both cases lock the controller, act only while the execution is still current, and
 * detach it first. A remote-player execution then falls back to the activity player, while an
 * activity execution ends the session as failed and stopped.
 */
package com.elreto.diplus.host.persistent;

/**
 * Ends a player execution that did not come up in time (mode 0) or whose player went away.
 */
public final class ExecutionTimeout implements Runnable {
    public final int mode;
    public final ExternalAudioController.Execution execution;

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                {
                    ExternalAudioController.Execution execution = this.execution;
                    synchronized (execution.controller()) {
                        // attachPlayer stores the player and removes this callback under the same
                        // lock, so a timeout that still runs after a successful attach does
                        // nothing.
                        if (execution.isCurrent() && execution.player == null) {
                            execution.detach();
                            if (!execution.viaActivity) {
                                execution.controller().startActivityPlayer(execution.session);
                            } else {
                                // Passing stopped=true makes finish skip stopping a player and go
                                // straight to releasing the route.
                                execution.controller().finish(execution.session, false, true,
                                        "Activity \u64ad\u653e\u672b\u7aef\u521b\u5efa\u8d85\u65f6");
                            }
                        }
                        return;
                    }
                }
            default:
                {
                    ExternalAudioController.Execution execution = this.execution;
                    synchronized (execution.controller()) {
                        if (execution.isCurrent()) {
                            execution.detach();
                            if (!execution.viaActivity) {
                                execution.controller().startActivityPlayer(execution.session);
                            } else {
                                // As in mode 0, stopped=true skips the stop check, since there is
                                // no live player left to stop.
                                execution.controller().finish(execution.session, false, true,
                                        "Activity \u8fdb\u7a0b\u9000\u51fa");
                            }
                        }
                        return;
                    }
                }
        }
    }

    public ExecutionTimeout(ExternalAudioController.Execution execution, int mode) {
        this.mode = mode;
        this.execution = execution;
    }
}
