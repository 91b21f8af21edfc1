/*
 * Applies a CDR preset on the recording settings fragment when a dialog button is clicked. Index 0
 * picks preset 1 and any other index picks preset 2, both with the second argument false.
 */
package com.elreto.diplus.ui.modern.setting;

import android.content.DialogInterface;

public final class RecordingDialogClickListener implements DialogInterface.OnClickListener {
        public final int index;
        public final ModernRecordingSettingsDialogFragment fragment;

        public RecordingDialogClickListener(ModernRecordingSettingsDialogFragment modernRecordingSettingsDialogFragment, int index) {
            this.index = index;
            this.fragment = modernRecordingSettingsDialogFragment;
        }

        @Override // android.content.DialogInterface.OnClickListener
        public final void onClick(DialogInterface dialogInterface, int which) {
            switch (this.index) {
                case 0:
                    this.fragment.applyCdrPreset(1, false);
                    return;
                default:
                    this.fragment.applyCdrPreset(2, false);
                    return;
            }
        }
    }
