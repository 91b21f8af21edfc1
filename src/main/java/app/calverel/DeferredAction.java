/*
 * A Runnable that, when run, performs one of four fixed operations on a SentryManager, chosen by
 * the integer code given at construction.
 */
package app.calverel;

public final class DeferredAction implements Runnable {
    @Override public final void run() {
        int idx = action;
        SentryManager service = target;
        switch (idx) {
        case 0:
            service.setSentryActive(true);
            return;
        case 1:
            service.setSentryFeature(0);
            return;
        case 2:
            // Passes -1 to the logic host's setMode.
            service.service.persistentHost.setMode(-1);
            return;
        // Any code other than 0, 1 or 2, including negative ones, resets recording.
        default:
            SentryManager.resetRecording(service);
            return;
        }
    }

    public final int action;
    public final SentryManager target;

    public DeferredAction(SentryManager target, int action) {
        this.action = action;
        this.target = target;
    }
}
