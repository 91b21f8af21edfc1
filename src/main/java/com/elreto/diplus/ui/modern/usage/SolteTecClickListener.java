/*
 * Routes a click on a SolteTec dialog button to that dialog. The action fixed at construction
 * chooses between closing the dialog and calling loadPoints.
 */
package com.elreto.diplus.ui.modern.usage;

import android.view.View;

public final class SolteTecClickListener implements View.OnClickListener {
    // 0: dismiss, other: loadPoints
    public final SolteTecDialogFragment dialog;
    public final int action;

    public SolteTecClickListener(SolteTecDialogFragment dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override public void onClick(View view) {
        switch(action) {
            case 0: dialog.dismiss(); break;
            default: dialog.loadPoints();
        }
    }
}
