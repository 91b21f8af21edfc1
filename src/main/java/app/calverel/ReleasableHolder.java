/*
 * Holds an optional recording stream for a numbered slot, lets that stream be shut down once, and
 * also serves as an event callback.
 */
package app.calverel;

import callback.EventCallback;
import com.elreto.diplus.common.AdbHelper;
import app.camera.encoder.CameraEncoder;
import app.camera.encoder.JtRecordStream;
import app.util.AppUtils;

public final class ReleasableHolder implements EventCallback {
    public final int slot;
    public final boolean ready;
    public JtRecordStream session;

    public ReleasableHolder(int slot, boolean ready) {
        this.slot = slot;
        this.ready = ready;
    }

    @Override public final void onEvent() {
        AdbHelper adb = AppUtils.adbHelper;
    }

    /**
     * Returns true only when a session existed and was shut down; the field is then cleared, so a
     * second call returns false.
     */
    public final boolean release() {
        CameraEncoder s = session;
        if (s != null) {
            AdbHelper adb = AppUtils.adbHelper;
            s.shutdown();
            session = null;
            return true;
        }
        return false;
    }
}
