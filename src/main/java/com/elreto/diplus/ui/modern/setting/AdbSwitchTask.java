/*
 * Applies a requested ADB on/off state and reports whether it took effect. run() calls the
 * callback with the requested state and then reads the state back through the supplier. When a
 * restart is flagged, it disconnects AppUtils.appCache in between, and afterwards releases the
 * activity's main service if the read-back matched and ADB is reported enabled. The outcome goes
 * to AdbSwitchToast on the activity's UI thread.
 */
package com.elreto.diplus.ui.modern.setting;

import android.util.Log;

import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.common.AdbHelper;
import com.elreto.diplus.service.IMainService;
import app.util.AppUtils;

import java.util.Objects;
import java.util.function.BooleanSupplier;

public final class AdbSwitchTask implements Runnable {
    public final boolean enabled;
    public final ModernAdbSetupDialogFragment.BoolCallback boolCallback;
    public final BooleanSupplier supplier;
    public final int requestCode;
    public final boolean restartRequired;
    public final ModernAdbSetupDialogFragment fragment;

    /**
     * requestCode is passed on to AdbSwitchToast as a string resource id, which is used as the
     * setting's label in the toast text.
     */
    public AdbSwitchTask(final ModernAdbSetupDialogFragment fragment, final ModernAdbSetupDialogFragment.BoolCallback boolCallback, final boolean enabled, final boolean restartRequired, final BooleanSupplier supplier, final int requestCode) {
        this.fragment = fragment;
        this.boolCallback = boolCallback;
        this.enabled = enabled;
        this.restartRequired = restartRequired;
        this.supplier = supplier;
        this.requestCode = requestCode;
    }

    @Override
    public final void run() {
        final ModernAdbSetupDialogFragment fragment = this.fragment;
        // Throws NullPointerException here if the fragment is null, before the callback or any
        // other side effect runs.
        fragment.getClass();
        final ModernAdbSetupDialogFragment.BoolCallback boolCallback = this.boolCallback;
        final boolean enabled = this.enabled;
        try {
            // Exceptions from the callback are caught so the state is still read back and a toast
            // still posted. They are logged only while AppUtils.wirelessAdbEnabled is set.
            boolCallback.test(enabled);
        }
        catch (Throwable t) {
            if (AppUtils.wirelessAdbEnabled) {
                Log.i("diplus","Ret",t);
            }
        }
        if (this.restartRequired) {
            // The disconnect comes after the switch is requested and before the state is read back
            // through the supplier.
            AppUtils.appCache.disconnect();
        }
        final BooleanSupplier supplier = this.supplier;
        Objects.requireNonNull((Object)supplier);
        // Falls back to "not applied" when the state cannot be read back
        Boolean b = !enabled;
        try {
            b = (Boolean)supplier.getAsBoolean();
        }
        catch (Throwable t2) {
            if (AppUtils.wirelessAdbEnabled) {
                Log.i("diplus","Ret",t2);
            }
        }
        boolean b2;
        // Example: requesting true with a read-back of true gives b2 = true. A supplier that
        // throws leaves b at !enabled, so b2 is false.
        if (b == enabled) {
            b2 = true;
        }
        else {
            b2 = false;
        }
        if (this.restartRequired) {
            final boolean adbEnabled = AdbHelper.isAdbEnabled(fragment.activity.getContentResolver());
            boolean b3;
            // Releasing the service needs both a confirmed switch and AdbHelper reporting ADB
            // enabled from the content resolver; if either is false the release is skipped.
            if (b2 && adbEnabled) {
                b3 = true;
            }
            else {
                b3 = false;
            }
            if (b3) {
                final NaviActivity activity = fragment.activity;
                if (activity != null) {
                    final IMainService service = activity.service;
                    if (service != null) {
                        try {
                            service.release();
                        }
                        catch (Throwable t3) {
                            if (AppUtils.wirelessAdbEnabled) {
                                Log.i("diplus","NoRet",t3);
                            }
                        }
                    }
                }
            }
        }
        // The read-back state goes in as the toast's enabled and the requested state as its
        // expected, so the toast compares the two.
        fragment.activity.runOnUiThread((Runnable)new AdbSwitchToast(fragment, (boolean)b, this.enabled, this.requestCode));
    }
}
