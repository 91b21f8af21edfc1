package androidx.navigation.ui;

import android.hardware.bydauto.BYDAutoEventValue;

import app.byd.EventIds;
import app.calverel.SentryManager;

import com.elreto.diplus.safe.SafeRunner;

/**
 * A car call chosen by kind. Kind 2: the sentry manager's wake-up request to the intelligent
 * driving controller (sentry mode), set to 1 while active and 0 when withdrawn.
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

    @Override
    public final void run() {
        switch (kind) {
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
