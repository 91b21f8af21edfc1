/*
 * Copies a seek bar's position into the sentry AI dialog's alarm value field, offset by 20.
 */
package app.handlers;

import android.widget.SeekBar;

import com.elreto.diplus.ui.common.SentryAiParamsDialogFragment;

public final class SentryAiSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final SentryAiParamsDialogFragment dialog;

    public SentryAiSeekListener(SentryAiParamsDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Bar position 0 shows 20 and position 50 shows 70; moves made from code (fromUser
            // false) leave the field unchanged.
            SentryAiParamsDialogFragment.setIntText(this.dialog.alarmValueEdit, progress + 20);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
