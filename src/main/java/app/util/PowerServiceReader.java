package app.util;

import android.os.PowerManager;

import com.elreto.diplus.safe.SafeRunner;

import java.lang.reflect.Field;

/**
 * Reads from a PowerManager by reflection: kinds 0 and 3 its binder to the power service (the
 * hidden mService field), kind 1 the screen status from the hidden getPowerScreenStatus().
 */
public final class PowerServiceReader implements SafeRunner.ResultTask<Object> {
    public final PowerManager powerManager;
    public final int kind;

    public PowerServiceReader(PowerManager powerManager, int kind) {
        this.powerManager = powerManager;
        this.kind = kind;
    }

    @Override
    public Object call() throws IllegalAccessException, NoSuchFieldException, java.lang.reflect.InvocationTargetException {
        if (kind == 1) {
            return PowerManagerHelper.ScreenStatus.screenStatusMethod.invoke(powerManager);
        }
        Field field = PowerManager.class.getDeclaredField("mService");
        field.setAccessible(true);
        return field.get(powerManager);
    }
}
