/*
 * Runnable bound to an InstrumentController. Kind 0 starts a capture, kind 1 runs the periodic
 * retry, kind 2 closes, kind 3 toggles the map, and any other kind schedules a refresh.
 */
package app.instrument;

public final class InstrumentTask implements Runnable {
    public final InstrumentController owner;
    public final int kind;

    public InstrumentTask(InstrumentController owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> owner.startCapture();
            case 1 -> {
                synchronized (owner) {
                    // Cleared first so this run can re-post itself; the retry repeats every 2000
                    // ms while showing stays possible and desay stays active, and stops once
                    // either check fails.
                    owner.retryScheduled = false;
                    if (owner.canShowInstrument() && owner.isDesayActive()) {
                        owner.startCapture();
                        if (!owner.retryScheduled && owner.canShowInstrument()) {
                            owner.retryScheduled = owner.service.postDelayed(owner.retryTask, 2000);
                        }
                    }
                }
            }
            case 2 -> owner.close();
            case 3 -> {
                synchronized (owner) {
                    // Toggles the map: shows it when absent, removes it when present.
                    if (owner.config.desayEnabled && !owner.config.ownEnabled && owner.isDesayActive()) {
                        // Shows the map when no overlay exists or it lacks "byd-map", and removes
                        // it otherwise.
                        owner.setBydMapEnabled(owner.overlay == null || !owner.overlay.contains("byd-map"));
                    }
                }
            }
            default -> owner.scheduleRefresh();
        }
    }
}
