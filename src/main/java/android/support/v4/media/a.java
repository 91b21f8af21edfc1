package android.support.v4.media;

import com.elreto.diplus.service.ChangeSettingItem;

import java.util.List;

/**
 * Small shared helpers of the app (string joins, a linear blend, and queuing a settings change),
 * kept under the package name its callers use.
 */
public final class a {
    private a() {
    }

    /** Queues one changed setting: its type, key, numeric value (flags) and text value. */
    public static void z(int type, int key, int flags, String value, List<ChangeSettingItem> changes) {
        changes.add(new ChangeSettingItem(type, key, flags, value));
    }

    /** The point a fraction t of the way from start to end, plus base (base equals start for a lerp). */
    public static float a(float end, float start, float t, float base) {
        return (end - start) * t + base;
    }

    public static String d(Object value, String suffix) {
        return value + suffix;
    }

    public static String g(String prefix, Object value) {
        return prefix + value;
    }

    public static String h(String prefix, Object value, String suffix) {
        return prefix + value + suffix;
    }

    public static String k(String prefix, Object value) {
        return prefix + value;
    }

    public static String l(Object value, String suffix) {
        return value + suffix;
    }

    public static String m(String prefix, Object value, String suffix) {
        return prefix + value + suffix;
    }

    public static String r(StringBuilder sb, Object first, Object second) {
        return sb.append(first).append(second).toString();
    }
}
