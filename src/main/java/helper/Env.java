package helper;

import android.graphics.Point;
import android.view.Display;

import app.util.AppUtils;
import app.util.DeviceFeatures;

import com.elreto.diplus.common.AdbHelper;
import com.elreto.diplus.service.ChangeSettingItem;

import java.util.ArrayList;

/** What the main service asks of its environment: shell access, setting routing, displays. */
public final class Env {
    private Env() {
    }

    /** Re-reads whether the app has shell access (runs privileged or holds an adb shell) into DeviceFeatures.adbMode. */
    public static boolean checkAdbMode() {
        boolean shell = AppUtils.isPrivileged() || AdbHelper.hasShellAccess();
        DeviceFeatures.adbMode = shell ? 1 : 0;
        return shell;
    }

    /** The items of one side (see DeviceFeatures.filterItems), without the gaps the filter leaves. */
    public static ChangeSettingItem[] splitItems(ChangeSettingItem[] items, boolean local) {
        ArrayList<ChangeSettingItem> kept = new ArrayList<>();
        for (ChangeSettingItem item : DeviceFeatures.filterItems(items, local)) {
            if (item != null) {
                kept.add(item);
            }
        }
        return kept.toArray(new ChangeSettingItem[0]);
    }

    /** A secondary display of the instrument cluster's size (1920x720, either way round). */
    public static boolean isInstrumentDisplay(Display display) {
        if (display == null || display.getDisplayId() == Display.DEFAULT_DISPLAY || !display.isValid()) {
            return false;
        }
        Point size = new Point();
        display.getRealSize(size);
        int w = DeviceFeatures.CLUSTER_WIDTH;
        int h = DeviceFeatures.CLUSTER_HEIGHT;
        return size.x == w && size.y == h || size.x == h && size.y == w;
    }

    /** A key the command registry resolved to something (it answers null or "" for unknown keys). */
    public static boolean isValidKey(String resolved) {
        return resolved != null && !resolved.isEmpty();
    }
}
