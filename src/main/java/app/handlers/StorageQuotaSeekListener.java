/*
 * Keeps one storage entry and its text fields in step with a dual-thumb seek bar. Each change
 * stores both thumb values in the entry, then rewrites the two number inputs and the two
 * percentage labels against the entry's totalGb. Last, it refreshes the over-capacity warning.
 */
package app.handlers;

import android.widget.EditText;
import android.widget.TextView;

import com.elreto.diplus.ui.common.DualSeekBar;
import com.elreto.diplus.ui.common.StorageQuotaDialogFragment;

public final class StorageQuotaSeekListener implements DualSeekBar.OnValuesChangedListener {
    public final StorageQuotaDialogFragment dialog;
    public final StorageQuotaDialogFragment.StorageEntry range;
    public final DualSeekBar seekBar;
    public final EditText minInput;
    public final EditText maxInput;
    public final TextView minLabel;
    public final TextView maxLabel;

    public StorageQuotaSeekListener(StorageQuotaDialogFragment dialog, StorageQuotaDialogFragment.StorageEntry range, DualSeekBar seekBar, EditText minInput, EditText maxInput, TextView minLabel, TextView maxLabel) {
        this.dialog = dialog;
        this.range = range;
        this.seekBar = seekBar;
        this.minInput = minInput;
        this.maxInput = maxInput;
        this.minLabel = minLabel;
        this.maxLabel = maxLabel;
    }

    /** A thumb was dragged: first is the most recordings may take, second the space to keep free. */
    @Override
    public final void onValuesChanged(DualSeekBar bar, int first, int second) {
        // The bar reports whole numbers, so after a drag both sizes hold integral gigabyte values
        // even if typed values had fractions.
        range.maxGb = first;
        range.keepGb = second;
        maxInput.setText(StorageQuotaDialogFragment.formatNumber(range.maxGb));
        minInput.setText(StorageQuotaDialogFragment.formatNumber(range.keepGb));
        maxLabel.setText(StorageQuotaDialogFragment.formatPercent(range.maxGb, range.totalGb));
        minLabel.setText(StorageQuotaDialogFragment.formatPercent(range.keepGb, range.totalGb));
        // Called after both values are stored so the warning judges the new pair, not a mix of old
        // and new.
        StorageQuotaDialogFragment.updateExceedWarning(range);
    }
}
