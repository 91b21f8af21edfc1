/*
 * Opens the number-input dialog for the recording file size, seeded with a given value and with
 * its last argument true. It first makes the given consumer the fragment's value listener.
 */
package com.elreto.diplus.ui.modern.setting;

import com.elreto.diplus.R;

import java.util.function.Consumer;

public final class RecordingFileSizeInputTask implements Runnable {
        public final ModernRecordingSettingsDialogFragment fragment;
        public final int titleRes;
        public final double initialValue;
        public final Consumer callback;

        public RecordingFileSizeInputTask(ModernRecordingSettingsDialogFragment modernRecordingSettingsDialogFragment, double initialValue, SettingsConsumer settingsConsumer) {
            this.fragment = modernRecordingSettingsDialogFragment;
            // The title is always the file-size string, because the constructor takes no title.
            this.titleRes = R.string.modern_recording_file_size;
            this.initialValue = initialValue;
            this.callback = settingsConsumer;
        }

        @Override // java.lang.Runnable
        public final void run() {
            ModernRecordingSettingsDialogFragment modernRecordingSettingsDialogFragment = this.fragment;
            // Assigned before the dialog is shown, and it replaces any earlier listener, so only
            // the callback of the most recently run task stays on the fragment.
            modernRecordingSettingsDialogFragment.valueListener = this.callback;
            ModernNumberInputDialogFragment.newInstance("modern_recording_number", this.titleRes, this.initialValue, true).show(modernRecordingSettingsDialogFragment.getChildFragmentManager(), "modern_number_input");
        }
    }
