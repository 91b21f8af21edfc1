/*
 * Keeps a storage entry's lower-bound text field in step with its model and slider. Each edit is
 * parsed, floored at range.ratio and capped so that keepGb plus maxGb never passes totalGb. The
 * result is stored in keepGb and pushed to the seek bar, the summary text and the exceed warning.
 */
package com.elreto.diplus.ui.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public final class LowerBoundWatcher implements TextWatcher {
        public final StorageQuotaDialogFragment fragment;
        public final StorageQuotaDialogFragment.StorageEntry range;
        public final EditText lowerEdit;
        public final DualSeekBar seekBar;
        public final TextView summaryView;

        public LowerBoundWatcher(StorageQuotaDialogFragment fragment3, StorageQuotaDialogFragment.StorageEntry range,
                                 EditText lowerEdit, DualSeekBar dualSeekBar, TextView summaryView) {
            this.fragment = fragment3;
            this.range = range;
            this.lowerEdit = lowerEdit;
            this.seekBar = dualSeekBar;
            this.summaryView = summaryView;
        }

        @Override
        public final void afterTextChanged(Editable editable) {
            StorageQuotaDialogFragment.StorageEntry range = this.range;
            // An empty field or partial input such as a lone minus sign throws
            // NumberFormatException and leaves keepGb and the widgets untouched.
            try {
                double value = Math.max(Double.parseDouble(editable.toString()), range.ratio);
                // With totalGb 100 and maxGb 30, typing 80 stores 70.
                double clamped = Math.min(value, range.totalGb - range.maxGb);
                range.keepGb = clamped;
                // The floor is already in value, so only the cap triggers a rewrite of the field.
                if (clamped != value) {
                    lowerEdit.setText(StorageQuotaDialogFragment.formatNumber(clamped));
                }
                // The slider takes whole numbers, so fractional gigabytes are truncated.
                seekBar.setValues((int) range.maxGb, (int) range.keepGb);
                summaryView.setText(StorageQuotaDialogFragment.formatPercent(range.keepGb, range.totalGb));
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
