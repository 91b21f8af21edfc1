/*
 * Handles the view selector's dialog buttons. Kind 0 finishes the activity with RESULT_CANCELED
 * and the oem_read_failed extra set to true. Any other kind calls requestLoad and keeps the
 * activity open.
 */
package com.elreto.diplus.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Dialog buttons of the fisheye view selector: give up ({@code kind == 0}) or retry loading.
 */
public final class ViewSelectorDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final FisheyeViewSelectorActivity activity;

    public ViewSelectorDialogListener(FisheyeViewSelectorActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int i = this.kind;
        FisheyeViewSelectorActivity f = this.activity;
        switch (i) {
            case 0:
                // The extra marks this cancel as a failed read in the result intent.
                f.setResult(Activity.RESULT_CANCELED, new Intent().putExtra("oem_read_failed", true));
                f.finish();
                break;
            default:
                f.requestLoad();
                break;
        }
    }
}
