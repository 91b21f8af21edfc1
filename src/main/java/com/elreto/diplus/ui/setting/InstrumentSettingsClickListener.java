/*
 * Handles the two buttons of the own instrument projection settings dialog, where dialogAction
 * picks the behaviour: 0 simply dismisses, and any other value saves. Saving rebuilds the
 * projection config from the dialog's current config JSON, overwrites its fields from the form,
 * writes the resulting JSON into the activity state, applies it and closes the dialog. A
 * RuntimeException thrown along the way shows a toast and leaves the dialog open so the input can
 * be corrected.
 */
package com.elreto.diplus.ui.setting;

import android.view.View;
import android.widget.Toast;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.display.InstrumentProjectionConfig;

public final class InstrumentSettingsClickListener implements View.OnClickListener {
    public final OwnInstrumentSettingsDialog dialog;
    public final int dialogAction;

    @Override
    public final void onClick(View view) {
        final OwnInstrumentSettingsDialog ownDialog = dialog;
        switch (dialogAction) {
            case 0:
                ownDialog.dismiss();
                return;
            default:
                ownDialog.getClass();
                try {
                    // The edited config is parsed from the dialog config's JSON and then modified
                    // field by field before being stored.
                    InstrumentProjectionConfig config = InstrumentProjectionConfig.parse(ownDialog.config.toJson());
                    config.ownEnabled = ownDialog.binding.enabled.isChecked();
                    // Turning own projection on forces desayEnabled off; turning it off leaves
                    // desayEnabled as it was.
                    if (config.ownEnabled) {
                        config.desayEnabled = false;
                    }
                    config.x = OwnInstrumentSettingsDialog.parseIntText(ownDialog.binding.x);
                    config.y = OwnInstrumentSettingsDialog.parseIntText(ownDialog.binding.y);
                    config.width = OwnInstrumentSettingsDialog.parseIntText(ownDialog.binding.width);
                    config.height = OwnInstrumentSettingsDialog.parseIntText(ownDialog.binding.height);
                    config.dpi = OwnInstrumentSettingsDialog.parseIntText(ownDialog.binding.dpi);
                    config.fps = OwnInstrumentSettingsDialog.parseIntText(ownDialog.binding.fps);
                    // The field holds thousands, so 8000 becomes 8,000,000; multiplyExact throws
                    // ArithmeticException once the product passes Integer.MAX_VALUE (any input
                    // above 2,147,483), which the catch below turns into the toast.
                    config.bitrate = Math.multiplyExact(OwnInstrumentSettingsDialog.parseIntText(ownDialog.binding.bitrate), 1000);
                    // The cast requires the hosting activity to be a NaviActivity.
                    NaviActivity activity = (NaviActivity) ownDialog.requireActivity();
                    activity.state.setInstrumentProjection(config.toJson());
                    activity.applyPendingSettings();
                    ownDialog.dismiss();
                    return;
                } catch (RuntimeException e) {
                    // Reached for any RuntimeException thrown above; the dialog is not dismissed.
                    Toast.makeText(ownDialog.requireContext(), R.string.instrument_invalid, Toast.LENGTH_LONG).show();
                    return;
                }
        }
    }

    public InstrumentSettingsClickListener(OwnInstrumentSettingsDialog ownInstrumentSettingsDialog, int i) {
        this.dialogAction = i;
        dialog = ownInstrumentSettingsDialog;
    }
}
