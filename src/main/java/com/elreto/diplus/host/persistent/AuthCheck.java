/*
 * Runnable that hands one RebuildTask to PersistentTelemetryHost.runRebuild on whatever thread
 * executes it; RebuildScopeTask submits it with mode 0 to the host's executor so the segment
 * replay runs off the thread that started the rebuild.
 */
package com.elreto.diplus.host.persistent;

public final class AuthCheck implements Runnable {

    public final int mode;
    public final PersistentTelemetryHost host;
    public final PersistentTelemetryHost.RebuildTask entry;

    @Override
    public void run() {
        int mode = this.mode;
        PersistentTelemetryHost.RebuildTask entry = this.entry;
        PersistentTelemetryHost host = this.host;
        // Every mode runs the rebuild
        switch (mode) {
            case 0:
                host.runRebuild(entry);
                break;
            case 1:
                host.runRebuild(entry);
                break;
            default:
                host.runRebuild(entry);
                break;
        }
    }

    public AuthCheck(PersistentTelemetryHost host, PersistentTelemetryHost.RebuildTask entry, int mode) {
        this.host = host;
        this.entry = entry;
        this.mode = mode;
    }
}
