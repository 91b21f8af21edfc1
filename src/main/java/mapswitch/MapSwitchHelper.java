package mapswitch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * The car's built-in map as the handler of navigation links (geo: views that the system and other
 * apps send to show a place). State 1: they open the built-in map; 0: they open elsewhere (the
 * public chooser or another map); -1: nothing handles them.
 */
public final class MapSwitchHelper {
    /** The built-in map, as the car app list of the system settings names it. */
    public static final String BUILTIN_MAP_PACKAGE = "com.autonavi.amapauto";

    public final Context context;

    public MapSwitchHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Intent navigationIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0"));
    }

    /** The built-in map's activity that answers navigation links, or null when it has none. */
    public ComponentName builtinActivity() {
        Intent intent = navigationIntent().setPackage(BUILTIN_MAP_PACKAGE);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info == null || info.activityInfo == null ? null
                : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    public boolean isSupported() {
        return builtinActivity() != null;
    }

    public int getState() {
        ResolveInfo info = context.getPackageManager().resolveActivity(navigationIntent(), PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null) return -1;
        return BUILTIN_MAP_PACKAGE.equals(info.activityInfo.packageName) ? 1 : 0;
    }

    /**
     * Makes the built-in map the preferred handler of navigation links. Without the system's
     * permission for preferred apps this throws a SecurityException, which the caller reports as
     * failed.
     */
    @SuppressWarnings("deprecation")
    public void select() {
        ComponentName target = builtinActivity();
        if (target == null) throw new IllegalStateException("built-in map not available");
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> all = pm.queryIntentActivities(navigationIntent(), PackageManager.MATCH_DEFAULT_ONLY);
        ComponentName[] set = new ComponentName[all.size()];
        int match = 0;
        for (int i = 0; i < set.length; i++) {
            ActivityInfo a = all.get(i).activityInfo;
            set[i] = new ComponentName(a.packageName, a.name);
            match = Math.max(match, all.get(i).match);
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("geo");
        pm.addPreferredActivity(filter, match, set, target);
    }
}
