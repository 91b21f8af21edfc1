/*
 * Passes fragment results back into a recording settings fragment, with kind choosing how. Kind 0
 * only refreshes the UI. Kind 1 passes the result's "value" to a one-shot valueListener, and kind
 * 2 passes "value" and "secondValue" to a one-shot commandSender. Kinds 3 and up store the "value"
 * string as a storage priority. Through SafeRunner.VoidTask, run() flips tracking on the
 * activity's service.
 */
package com.elreto.diplus.ui.modern.setting;

import android.os.Bundle;
import android.os.RemoteException;

import androidx.fragment.app.FragmentResultListener;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.IMainService;

public final class RecordingResultListener implements FragmentResultListener, SafeRunner.VoidTask {
    // Selects which action this instance performs.
    public final int kind;
    public final ModernRecordingSettingsDialogFragment fragment;

    @Override
    public final void onFragmentResult(String requestKey, Bundle result) {
        int kind = this.kind;
        ModernRecordingSettingsDialogFragment fragment = this.fragment;
        switch (kind) {
            case 0:
                fragment.refreshUi();
                return;
            case 1:
                // If no listener is pending, the result is ignored. Bundle.getDouble returns 0.0
                // when the key is missing.
                if (fragment.valueListener != null) {
                    double value = result.getDouble("value");
                    fragment.valueListener.accept(value);
                    fragment.activity.applyPendingSettings();
                    // The listener is cleared after one use, so a repeated result does nothing
                    // until a new listener is set.
                    fragment.valueListener = null;
                    fragment.refreshUi();
                }
                return;
            case 2:
                if (fragment.commandSender != null) {
                    double value = result.getDouble("value");
                    // A result that lacks "secondValue" passes 0.0 as the second argument.
                    double secondValue = result.getDouble("secondValue");
                    fragment.commandSender.accept(value, secondValue);
                    fragment.activity.applyPendingSettings();
                    fragment.commandSender = null;
                    fragment.refreshUi();
                }
                return;
            case 3:
                {
                    // getString returns null for a missing key. A null value skips the store, the
                    // apply and the refresh.
                    String value = result.getString("value");
                    if (value != null) {
                        fragment.activity.state.setCdrStoragePriority(value);
                        fragment.activity.applyPendingSettings();
                        fragment.refreshUi();
                    }
                    return;
                }
            // This branch covers every kind other than 0 to 3 and sets the stall-sentry priority
            // instead of the CDR one.
            default:
                {
                    String value = result.getString("value");
                    if (value != null) {
                        fragment.activity.state.setStallSentryStoragePriority(value);
                        fragment.activity.applyPendingSettings();
                        fragment.refreshUi();
                    }
                    return;
                }
        }
    }

    public RecordingResultListener(ModernRecordingSettingsDialogFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() throws RemoteException {
        IMainService service = fragment.activity.service;
        // When the activity has no service, run() does nothing.
        if (service != null) {
            // The new tracking state is the opposite of isEnabled(). For example, if isEnabled()
            // returns true, setTracking(false) is called.
            service.setTracking(!service.isEnabled());
        }
    }
}
