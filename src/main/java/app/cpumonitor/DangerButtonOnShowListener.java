package app.cpumonitor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;

// Colors the positive button of a confirmation dialog red once it is shown.
public final class DangerButtonOnShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    @Override
    public final void onShow(DialogInterface d) {
        // Runs on show because AlertDialog buttons do not exist before the dialog is shown.
        this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.rgb(220, 38, 38));
    }

    public DangerButtonOnShowListener(AlertDialog dialog) {
        this.dialog = dialog;
    }
}
