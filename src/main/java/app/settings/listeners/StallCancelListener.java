/*
 * Cancel listener for the purchase dialog opened by StallPrefListener; onCancel reads
 * StallSettingFragment.DEFAULT_INDEX and takes no further action, so cancelling just closes the
 * dialog.
 */
package app.settings.listeners;

import android.content.DialogInterface;

import com.elreto.diplus.ui.setting.sentry.StallSettingFragment;

public final class StallCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        int i = StallSettingFragment.DEFAULT_INDEX;
    }
}
