package app.util;

import android.os.PowerManager;
import android.os.SystemClock;

import com.elreto.diplus.safe.SafeRunner;

import java.lang.reflect.Method;

/**
 * Calls a backlight method found by reflection: kinds 0 and 3 PowerManager's
 * TurnBacklightOff/On(long) on the given manager, kind 1 the platform display manager's
 * turnBacklightOn/Off(int, long) on its instance; as a reader (kind 4) the display manager's
 * getPowerScreenStatus(int).
 */
public final class MethodCallTask implements PowerManagerHelper.PowerAction, PowerManagerHelper.IntGetter {
    public final Method method;
    public final int kind;

    public MethodCallTask(Method method, int kind) {
        this.method = method;
        this.kind = kind;
    }

    static Object displayManager() throws ReflectiveOperationException {
        return PowerManagerHelper.DisplayManagerRef.getInstanceMethod.invoke(null);
    }

    @Override
    public void perform(PowerManager powerManager) {
        SafeRunner.runQuietly(() -> {
            if (kind == 1) {
                try {
                    method.invoke(displayManager(), 0, SystemClock.uptimeMillis());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                method.invoke(powerManager, SystemClock.uptimeMillis());
            }
        });
    }

    @Override
    public int get(int arg) {
        try {
            Object value = method.invoke(displayManager(), arg);
            return value instanceof Integer ? (Integer) value : 0;
        } catch (ReflectiveOperationException | RuntimeException e) {
            if (AppUtils.wirelessAdbEnabled) android.util.Log.i("diplus", "Ret", e);
            return 0;
        }
    }
}
