package com.elreto.diplus.activity;

import androidx.appcompat.app.AlertDialog;

import com.elreto.diplus.R;
import com.elreto.diplus.safe.SafeRunner;

/**
 * Shown when wireless ADB was switched on but port 5555 is still closed: offers to open the
 * developer settings (NaviTask kind 2) so the user can enable it by hand.
 */
public final class DialogDismissListener implements SafeRunner.VoidTask {
    public final NaviActivity activity;
    public final int kind;

    public DialogDismissListener(NaviActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        NaviActivity activity = this.activity;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_missing_title)
                .setMessage(R.string.permission_missing_adb_summary)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(R.string.adb_authorize,
                        (dialog, which) -> SafeRunner.runQuietly(new NaviTask(activity, kind)))
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }
}
