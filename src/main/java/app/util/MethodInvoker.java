package app.util;

import android.os.PowerManager;
import android.os.SystemClock;

import com.elreto.diplus.safe.SafeRunner;

import java.lang.reflect.Method;

/**
 * Calls the power service binder: kind 0 goToSleep now with the ACC-off sleep reason, any other
 * kind wakeUp now with the ACC-on wake reason.
 */
public final class MethodInvoker implements PowerManagerHelper.PowerAction {
    public final Method method;
    public final Object service;
    public final int kind;

    public MethodInvoker(Method method, Object service, int kind) {
        this.method = method;
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void perform(PowerManager powerManager) {
        SafeRunner.runQuietly(() -> {
            if (kind == 0) {
                method.invoke(service, SystemClock.uptimeMillis(), SystemConstants.sleepReason, 0);
            } else {
                method.invoke(service, SystemClock.uptimeMillis(), SystemConstants.wakeReason, "diplus", "com.elreto.diplus");
            }
        });
    }
}
