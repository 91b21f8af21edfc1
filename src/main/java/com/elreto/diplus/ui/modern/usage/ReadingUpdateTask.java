/*
 * Applies one diagnostic reading to the panel on the main thread. The reading is dropped if its
 * token no longer equals the panel's requestToken, or if the array is null or not the panel's
 * length. Otherwise it is copied into the panel's own array before refreshStatus redraws the rows.
 */
package com.elreto.diplus.ui.modern.usage;

public final class ReadingUpdateTask implements Runnable {

    public final DiagnosticDataCallback owner;
    public final long token;
    public final int[] values;
    public final long lastUpdateTime;
    public final boolean snapshot;

    public ReadingUpdateTask(DiagnosticDataCallback owner, long token, int[] values, long lastUpdateTime, boolean snapshot) {
        this.owner = owner;
        this.token = token;
        this.values = values;
        this.lastUpdateTime = lastUpdateTime;
        this.snapshot = snapshot;
    }

    @Override
    public void run() {
        BatteryDiagnosticPanel panel = owner.diagnostic;
        if (token != panel.requestToken || values == null || values.length != panel.values.length) return;
        // Copying keeps the panel's array separate, so later changes to the caller's array do not
        // reach the display.
        System.arraycopy(values, 0, panel.values, 0, panel.values.length);
        panel.lastUpdateTime = lastUpdateTime;
        panel.snapshot = snapshot;
        panel.refreshStatus();
    }
}
