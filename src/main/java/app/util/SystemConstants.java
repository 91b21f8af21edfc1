/*
 * Resolves platform constants once, at class load, by reading static fields through reflection.
 * Where a field is absent or unreadable it falls back to a fixed number. Fields initialize in
 * source order, so sleepReason is set before wakeReason uses it.
 */
package app.util;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.elreto.diplus.safe.SafeRunner;

import java.lang.reflect.Field;

public final class SystemConstants {
    /** 导航音频标志 */
    public static final int flagNavi =
            (int) readStaticField(128 * 1024, AudioAttributes.class, "FLAG_NAVI_UE");

    /** 音乐 */
    public static final int streamMusic =
            (int) readStaticField(3, AudioManager.class, "STREAM_MUSIC");

    /**
     * Depends on API level only: 15 from API 29 up, 13 below.
     */
    public static final int powerFlag = Build.VERSION.SDK_INT >= 29 ? 15 : 13;

    /** 导航 */
    public static final int streamNavi =
            (int) readStaticField(14, AudioManager.class, "STREAM_NAVI");

    static {
        readStaticField(13, AudioManager.class, "STREAM_BT_MUSIC");
        readStaticField(6, AudioManager.class, "STREAM_BLUETOOTH_SCO");
    }

    /**
     * The fallback is 13 when AppUtils.isNewPlatform() is true and 9 otherwise.
     */
    public static final int sleepReason =
            (int)
                    readStaticField(
                            !AppUtils.isNewPlatform() ? 9 : 13,
                            PowerManager.class,
                            "GO_TO_SLEEP_REASON_ACCOFF");
    /**
     * sleepReason is the default value handed to SafeRunner.callOrDefault.
     */
    public static final int wakeReason =
            (int)
                    SafeRunner.callOrDefault(
                            new RecordListFragment("android.os.BydPowerManager", "WAKE_REASON_ACCON", 1),
                            sleepReason);

    /** 反射读取静态字段，失败时返回默认值 */
    public static Object readStaticField(Object defaultValue, Class<?> cls, String fieldName) {
        try {
            // getDeclaredField sees only fields declared on cls itself. get(null) reads a static
            // field, and an instance field throws and falls to the default.
            Field field = cls.getDeclaredField(fieldName);
            return field.get(null);
        } catch (Throwable exception) {
            // Any Throwable returns the default. It is logged only when
            // AppUtils.wirelessAdbEnabled is set.
            if (AppUtils.wirelessAdbEnabled) Log.i("diplus", "Ret", exception);
        }
        return defaultValue;
    }
}
