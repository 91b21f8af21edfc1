/*
 * Runs one of two follow-up jobs for DisplayRegistry. Mode 0 republishes the topology and serves
 * as the change callback of each FloatingDisplayView. Other modes run the queued runnables whose
 * view now has a virtual display; publishTopology schedules this after every publish.
 */
package app.display;

import java.util.ArrayList;

public final class DisplayRefreshTask implements Runnable {
    public final int mode;
    public final DisplayRegistry owner;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                this.owner.publishTopology();
                break;
            default:
                DisplayRegistry displayRegistry = this.owner;
                ArrayList<Runnable> arrayList = new ArrayList<>();
                // Collects the pending runnables whose display is ready and runs them outside the lock
                synchronized (displayRegistry.displayViews) {
                    int size = displayRegistry.pendingRunnables.size();
                    // Walking from the last index down lets removeAt drop an entry without
                    // shifting the entries still to visit; with size 3 the indices are 2, 1, 0.
                    while (--size >= 0) {
                        FloatingDisplayView floatingDisplayView = displayRegistry.displayViews.get(displayRegistry.pendingRunnables.keyAt(size));
                        // Runnables whose view is missing or still has display id -1 stay queued
                        // for a later refresh.
                        if (floatingDisplayView != null && floatingDisplayView.displayId >= 0) {
                            arrayList.add(displayRegistry.pendingRunnables.valueAt(size));
                            displayRegistry.pendingRunnables.removeAt(size);
                        }
                    }
                }
                for (Runnable runnable : arrayList) {
                    runnable.run();
                }
                break;
        }
    }

    public DisplayRefreshTask(DisplayRegistry displayRegistry, int i) {
        this.mode = i;
        this.owner = displayRegistry;
    }
}
