package app.util;

import com.elreto.diplus.safe.SafeRunner;

import java.lang.reflect.Method;

/**
 * Finds a method of the power service binder: kind 0 goToSleep(long time, int reason, int flags),
 * kind 1 wakeUp(long time, int reason, String details, String opPackageName).
 */
public final class ReflectiveMethodLoader implements SafeRunner.ResultTask<Method> {
    public final Object service;
    public final int kind;

    public ReflectiveMethodLoader(Object service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public Method call() throws NoSuchMethodException {
        if (kind == 0) {
            return service.getClass().getMethod("goToSleep", long.class, int.class, int.class);
        }
        return service.getClass().getMethod("wakeUp", long.class, int.class, String.class, String.class);
    }
}
