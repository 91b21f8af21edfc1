/*
 * Runs one of two window actions on a FloatingWindowManager, chosen by kind. Kind 0 brings the
 * manager's single clock window in line with its started flag, creating it once or closing it; any
 * other kind always closes and clears it. Both paths read and write the manager's clockWindow
 * field directly.
 */
package com.elreto.diplus.service;

import com.elreto.diplus.R;

/** Shows or removes the floating recorder window. */
public final class FloatWindowTask implements Runnable {
    public final FloatingWindowManager owner;
    public final int kind;

    public FloatWindowTask(FloatingWindowManager owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                applyWindowState();
                return;
            default:
                detachWindow();
        }
    }

    private void applyWindowState() {
        FloatingWindowManager owner = this.owner;
        // The window is created only once while the manager is started. Otherwise any window is
        // removed.
        if (owner.started) {
            if (owner.clockWindow == null) {
                // ClockWindow is an inner class of the manager, so it is built through the owner
                // instance.
                owner.clockWindow = owner.new ClockWindow();
                owner.clockWindow.init(R.layout.floating_record, owner.service);
            }
            return;
        }
        FloatingWindowManager.ClockWindow oldWindow = owner.clockWindow;
        // The field is cleared before close, so a repeated run finds null and closes nothing
        // twice.
        owner.clockWindow = null;
        if (oldWindow != null) oldWindow.close();
    }

    private void detachWindow() {
        FloatingWindowManager.ClockWindow oldWindow = owner.clockWindow;
        owner.clockWindow = null;
        if (oldWindow != null) oldWindow.close();
    }
}
