package com.elreto.diplus.host.persistent;

/**
 * Kind 0: the GPS trace toggle's I/O step, turning the GPS track recording on or off.
 */
public final class DialogDismissListener implements PersistentTelemetryHost.IoAction {
    public final PersistentTelemetryHost host;
    public final boolean enabled;
    public final int kind;

    public DialogDismissListener(PersistentTelemetryHost host, boolean enabled, int kind) {
        this.host = host;
        this.enabled = enabled;
        this.kind = kind;
    }

    @Override
    public final void run() {
        host.gpsSource.setRecording(enabled);
    }
}
