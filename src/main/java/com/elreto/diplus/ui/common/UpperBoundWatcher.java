/*
 * Keeps a storage entry's upper-bound text field in step with its model and slider. Each edit is
 * parsed, capped at totalGb minus keepGb and stored in maxGb. The new value is then pushed to the
 * seek bar, the summary text and the exceed warning.
 */
package com.elreto.diplus.ui.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public final class UpperBoundWatcher implements TextWatcher {
        public final StorageQuotaDialogFragment fragment;
        public final StorageQuotaDialogFragment.StorageEntry range;
        public final EditText upperEdit;
        public final DualSeekBar seekBar;
        public final TextView summaryView;

        public UpperBoundWatcher(StorageQuotaDialogFragment fragment3, StorageQuotaDialogFragment.StorageEntry range,
                                 EditText upperEdit, DualSeekBar dualSeekBar, TextView summaryView) {
            this.fragment = fragment3;
            this.range = range;
            this.upperEdit = upperEdit;
            this.seekBar = dualSeekBar;
            this.summaryView = summaryView;
        }

        @Override
        public final void afterTextChanged(Editable editable) {
            StorageQuotaDialogFragment.StorageEntry range = this.range;
            // Unparseable text, such as an empty field, throws NumberFormatException and leaves
            // maxGb and the widgets unchanged.
            try {
                double value = Double.parseDouble(editable.toString());
                // With totalGb 100 and keepGb 25, typing 90 stores 75. There is no lower floor, so
                // a negative entry is kept as typed.
                double clamped = Math.min(value, range.totalGb - range.keepGb);
                range.maxGb = clamped;
                // The field is rewritten only when the cap applied, so it shows the value actually
                // stored.
                if (clamped != value) {
                    upperEdit.setText(StorageQuotaDialogFragment.formatNumber(clamped));
                }
                seekBar.setValues((int) range.maxGb, (int) range.keepGb);
                summaryView.setText(StorageQuotaDialogFragment.formatPercent(range.maxGb, range.totalGb));
                StorageQuotaDialogFragment.updateExceedWarning(range);
            } catch (NumberFormatException ignored) {
            }
        }

        @Override
        public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
    }
