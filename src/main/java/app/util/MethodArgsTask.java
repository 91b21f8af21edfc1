/*
 * Invokes the stored reflected method with the stored args on the display manager instance from
 * the static getInstanceMethod, inside SafeRunner.runQuietly.
 */
package app.util;

import android.os.PowerManager;

import com.elreto.diplus.safe.SafeRunner;

import java.lang.reflect.Method;

/** Calls a method of the platform display manager's instance with fixed arguments. */
public final class MethodArgsTask implements PowerManagerHelper.PowerAction {
    public final Method method;
    public final Object[] args;

    public MethodArgsTask(Method method, Object[] args) {
        this.method = method;
        this.args = args;
    }

    @Override
    public void perform(PowerManager powerManager) {
        // The instance is looked up again on every perform rather than kept.
        SafeRunner.runQuietly(() -> method.invoke(PowerManagerHelper.DisplayManagerRef.getInstanceMethod.invoke(null), args));
    }
}
