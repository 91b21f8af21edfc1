package androidx.navigation.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.bydauto.BYDAutoEventValue;
import android.os.Handler;
import android.os.Looper;

import app.byd.EventIds;
import app.calverel.SentryManager;
import app.util.DialogClickListener;

import com.elreto.diplus.R;

import com.elreto.diplus.safe.SafeRunner;

/**
 * A car call chosen by kind. Kind 2: the sentry manager's wake-up request to the intelligent
 * driving controller (sentry mode), set to 1 while active and 0 when withdrawn. Kind 1: on the
 * main thread, offers to download the ADB tool; flag false means opening its settings failed.
 */
public final class c_2 implements SafeRunner.VoidTask {
    public final int kind;
    public final Object target;
    public final boolean flag;

    public c_2(int kind, Object target, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    public c_2(Context context, boolean running) {
        this(1, context, running);
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                Context context = (Context) target;
                new Handler(Looper.getMainLooper()).post(() -> new AlertDialog.Builder(context)
                        .setTitle(R.string.installAdbApk)
                        .setMessage(flag ? R.string.installAdbApk_summary : R.string.modern_adb_open_settings_failed)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener(context, 0))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show());
                return;
            }
            default: {
                SentryManager manager = (SentryManager) target;
                BYDAutoEventValue event = new BYDAutoEventValue();
                event.intValue = flag ? 1 : 0;
                manager.specialDevice.set(new int[]{EventIds.eventId55}, event);
                return;
            }
        }
    }
}
