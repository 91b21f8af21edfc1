/*
 * Runnable that runs a DialogDismissListener built from the host and the enabled flag through
 * PersistentTelemetryHost.runSafely; startRequested only picks which of two failure messages, for
 * starting or stopping GPS track recording, is passed along.
 */
package com.elreto.diplus.host.persistent;

public final class GpsTraceToggleTask implements Runnable {

    public final PersistentTelemetryHost host;
    public final boolean enabled;
    public final boolean startRequested;

    @Override
    public void run() {
        PersistentTelemetryHost host = this.host;
        boolean enabled = this.enabled;
        PersistentTelemetryHost.runSafely(new DialogDismissListener(host, enabled, 0), startRequested
                ? "开启 GPS 轨迹记录失败" : "关闭 GPS 轨迹记录失败");
    }

    public GpsTraceToggleTask(PersistentTelemetryHost host, boolean enabled, boolean startRequested) {
        this.host = host;
        this.enabled = enabled;
        this.startRequested = startRequested;
    }
}
