package com.elreto.diplus.ui.modern.setting;

import android.content.DialogInterface;

/**
 * Runs the confirmed action when the dialog's button is pressed.
 */
public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Runnable action;

    public DialogConfirmListener(int kind, Runnable action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        action.run();
    }
}
