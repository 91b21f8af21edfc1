/*
 * Gives the app screen sleep, wake, backlight and screen-status operations through hidden Android
 * APIs reached by reflection. Each operation tries several methods in order and keeps the first
 * that resolves, wrapped as a PowerAction or IntGetter, so the lookups happen once and later calls
 * go straight to the cached handler. The nested holder classes resolve their Method fields in
 * static initializers on first use. findMethod returns null instead of throwing, which lets each
 * chain fall through to its next option.
 */
package app.util;

import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import app.byd.BydTaskRunner;
import app.calverel.ServiceCommand;

import com.elreto.diplus.safe.SafeRunner;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * PowerManager 电源管理助手类，提供隐藏API的反射访问。
 *
 * 通过反射实现休眠、亮屏、屏幕状态获取等功能。
 */
public final class PowerManagerHelper {

    /**
     * Set by goToSleep on its first call, and not replaced afterwards.
     */
    public static PowerAction sleepHandler;

    public static Method wakeMethod;

    /** PowerManager.goToSleep(long, int, int) 的反射缓存 */
    public static Method goToSleepMethod;

    /**
     * Set by turnScreenOn on its first call. It is the wake-side counterpart of sleepHandler.
     */
    public static PowerAction backlightHandler;

    /**
     * DisplayManager相关静态引用。
     */
    public static final class DisplayManagerRef {

        /**
         * Resolved once, when this holder is first used. It is null if the lookup task fails, and
         * findMethod on a null class then also yields null.
         */
        public static final Class<?> displayManagerClass = (Class<?>) SafeRunner.callOrDefault(new BydTaskRunner(21), null);

        public static final Method getInstanceMethod = PowerManagerHelper.findMethod(displayManagerClass, "getInstance");
    }

    /**
     * 显示控制相关静态引用。
     */
    public static final class DisplayControl {
        public static final Method getTokenMethod;

        public static final Method setPowerModeMethod;

        static {
            // Both methods come from the same class. If that class cannot be obtained, both fields
            // are null.
            Class<?> cls = (Class<?>) SafeRunner.callOrDefault(new BydTaskRunner(22), null);
            getTokenMethod = PowerManagerHelper.findMethod(cls, "getInternalDisplayToken");
            setPowerModeMethod = PowerManagerHelper.findMethod(cls, "setDisplayPowerMode", IBinder.class, int.class);
        }

        /** SurfaceControl.POWER_MODE_NORMAL: the display back on. */
        public static final int POWER_MODE_SURFACE = 2;

        /**
         * Gets the internal display token and passes it together with mode. The method returns
         * true whenever neither reflective call throws.
         */
        public static boolean setDisplayPowerMode(int mode) throws IllegalAccessException, InvocationTargetException {
            setPowerModeMethod.invoke(null, getTokenMethod.invoke(null), mode);
            return true;
        }
    }

    /**
     * 屏幕状态获取相关静态引用。
     */
    public static final class ScreenStatus {
        /**
         * Direct PowerManager lookup. When it resolves, getScreenStatus uses it and bypasses
         * screenStatusReader.
         */
        public static final Method screenStatusMethod = PowerManagerHelper.findMethod(PowerManager.class, "getPowerScreenStatus");

        public static final IntGetter screenStatusReader;

        static {
            IntGetter reader;
            // Fallback order: the PowerManager method, then a DisplayManager method taking an int,
            // which also needs getInstance, then a reader that the warning says keeps the old
            // return value 0.
            if (screenStatusMethod != null) {
                reader = new BydTaskRunner(23);
            } else {
                Method method = PowerManagerHelper.findMethod(DisplayManagerRef.displayManagerClass, "getPowerScreenStatus", int.class);
                if (method != null && DisplayManagerRef.getInstanceMethod != null) {
                    reader = new MethodCallTask(method, 4);
                } else {
                    Log.w("PowerManagerHelper", "背光状态查询接口不可用，保留原有返回值0");
                    reader = new BydTaskRunner(24);
                }
            }
            screenStatusReader = reader;
        }
    }

    /**
     * 封装“对指定电源管理服务执行某个动作”的接口。
     */
    public interface PowerAction {
        void perform(PowerManager powerManager);
    }

    /**
     * 为灭屏/亮屏创建一个合适的 PowerAction：
     * 按照不同参数签名列表依次尝试 Method
     */
    public static PowerAction createBacklightHandler(final boolean turnOn) {
        // Lookup order is the WithLock variant first, then the plain name with (int, long). For
        // example, turnOn=false tries turnBacklightOffWithLock(IBinder, int) and then
        // turnBacklightOff(int, long). Both options need getInstance; if neither is found, a
        // warning is logged and a BydTaskRunner handler is returned.
        String baseName = turnOn ? "turnBacklightOn" : "turnBacklightOff";
        String lockName = baseName + "WithLock";

        // WithLock 参数
        Class<?>[] withLockParams = turnOn ? new Class<?>[]{IBinder.class, int.class, String.class}
                : new Class<?>[]{IBinder.class, int.class};
        // Fixed arguments: a null binder, 0 and, when turning on, a null string.
        Object[] withLockArgs = turnOn ? new Object[]{null, 0, null} : new Object[]{null, 0};

        // plain 参数
        Class<?>[] plainParams = new Class<?>[]{int.class, long.class};

        Method withLock = findMethod(DisplayManagerRef.displayManagerClass, lockName, withLockParams);
        if (withLock != null && DisplayManagerRef.getInstanceMethod != null) {
            return new MethodArgsTask(withLock, withLockArgs);
        }

        // 尝试 plain
        Method plain = findMethod(DisplayManagerRef.displayManagerClass, baseName, plainParams);
        if (plain != null && DisplayManagerRef.getInstanceMethod != null) {
            return new MethodCallTask(plain, 1);
        }

        Log.w("PowerManagerHelper", "背光接口不可用：" + baseName);
        return new BydTaskRunner(17);
    }

    /**
     * 紧凑查找方法。
     */
    public static Method findMethod(Class<?> owner, String name, Class<?>... paramTypes) {
        // Returns null for a null owner and also when the lookup task fails, so callers test for
        // null instead of catching exceptions.
        return owner != null ? (Method) SafeRunner.callOrDefault(new androidx.camera.core.processing.j_2(owner, 6, name, paramTypes), null) : null;
    }

    /**
     * 让屏幕休眠。
     *
     * 依次尝试多种反射接口，均不可用时改用关闭背光接口。
     */
    public static void goToSleep(PowerManager pm) {
        // The first call picks the handler: a method on the object read from the PowerManager,
        // then two further lookups, then the backlight-off handler. The choice is cached, so a
        // later change in which methods are available is not noticed.
        if (PowerManagerHelper.sleepHandler == null) {
            Object service = SafeRunner.callOrDefault(new PowerServiceReader(pm, 0), null);
            Method method;
            PowerAction handler;
            if (service != null && (method = SafeRunner.callOrDefault(new ReflectiveMethodLoader(service, 0), null)) != null) {
                handler = new MethodInvoker(method, service, 0);
            } else {
                Method fallback = (Method) SafeRunner.callOrDefault(new BydTaskRunner(15), null);
                if (fallback == null) {
                    fallback = (Method) SafeRunner.callOrDefault(new BydTaskRunner(16), null);
                }
                handler = fallback != null ? new MethodCallTask(fallback, 0) : createBacklightHandler(false);
            }

            PowerManagerHelper.sleepHandler = handler;
        }

        PowerManagerHelper.sleepHandler.perform(pm);
    }

    /**
     * 获取当前屏幕状态。
     *
     * @param pm PowerManager实例
     * @return 屏幕状态，失败时返回0
     */
    public static int getScreenStatus(PowerManager pm) {
        if (ScreenStatus.screenStatusMethod != null) {
            // A failed call yields 0 through callOrDefault. The fallback reader is always called
            // with argument 0.
            return (Integer) SafeRunner.callOrDefault(new PowerServiceReader(pm, 1), 0);
        }
        return ScreenStatus.screenStatusReader.get(0);
    }

    /**
     * 使显示屏变亮。
     *
     * 依次尝试多种反射接口，均不可用时改用打开背光接口。
     *
     * @param pm PowerManager实例
     */
    public static void turnScreenOn(PowerManager pm) {
        // Same selection order as goToSleep, using the wake-side lookups and
        // createBacklightHandler(true) as the last option.
        if (PowerManagerHelper.backlightHandler == null) {
            Object service = SafeRunner.callOrDefault(new PowerServiceReader(pm, 3), null);
            Method method;
            PowerAction handler;
            if (service != null && (method = SafeRunner.callOrDefault(new ReflectiveMethodLoader(service, 1), null)) != null) {
                handler = new MethodInvoker(method, service, 2);
            } else {
                Method fallback = (Method) SafeRunner.callOrDefault(new BydTaskRunner(18), null);
                if (fallback == null) {
                    fallback = (Method) SafeRunner.callOrDefault(new BydTaskRunner(19), null);
                }
                handler = fallback != null ? new MethodCallTask(fallback, 3) : createBacklightHandler(true);
            }

            PowerManagerHelper.backlightHandler = handler;
        }
        PowerManagerHelper.backlightHandler.perform(pm);
    }

    public static void requestSleep(PowerManager pm, long time, int reason) {
        // Unlike goToSleep, this passes time and reason through ServiceCommand and swallows any
        // failure.
        SafeRunner.runQuietly(new ServiceCommand(pm, time, reason));
    }

    public interface IntGetter {
        int get(int arg);
    }

}
