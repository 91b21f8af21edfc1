/*
 * Runnable that calls one callback method chosen by a kind number fixed at construction: 0 begin,
 * 1 resume, 2 hold, 3 end, 4 pause.
 */
package app.guidance;

public final class DispatchTask implements Runnable {
    public final ToggleHost.Callback2 target;
    public final int kind;

    public DispatchTask(final ToggleHost.Callback2 callback2, final int kind) {
        this.kind = kind;
        this.target = callback2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Any unknown kind falls through to the end callback.
            default:
            case 3:
                this.target.onEnd();
                return;
            case 4:
                this.target.onPause();
                return;
            case 0:
                this.target.onBegin();
                return;
            case 1:
                this.target.onResume();
                return;
            case 2:
                this.target.onHold();
        }
    }
}
