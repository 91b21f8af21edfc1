/*
 * Runs one of several NaviActivity jobs picked by the task id. Id 2 copies the start-up and theme
 * preferences into the activity's DvrSettings and then queues id 4 on the UI thread. Id 4 applies
 * the night mode and, once the configuration already matches it, builds the navigation UI once,
 * queues id 1 on the background thread and starts the host service and data listeners. Id 1 logs
 * storage permission states, paths and volumes, ids 0 and 3 check conditions before acting, and
 * the remaining ids show toasts.
 */
package com.elreto.diplus.activity;

import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import androidx.preference.PreferenceManager;

import com.elreto.diplus.R;
import com.elreto.diplus.safe.DiplusBYDSingleton;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.common.AdbHelper;
import com.elreto.diplus.databinding.ActivityNaviHostBinding;

import app.util.AppUtils;
import app.util.PermissionChecker;
import app.theme.ModernPrefs;
import app.theme.TypographyScaler;
import app.dvr.config.DvrSettings;

import java.io.File;
import java.util.ArrayList;

public final class NaviHostTask implements Runnable {
    public final int taskId;
    public final NaviActivity activity;

    public NaviHostTask(NaviActivity naviActivity, int taskId) {
        this.taskId = taskId;
        this.activity = naviActivity;
    }

    @Override
    public final void run() {
        int taskId = this.taskId;
        NaviActivity naviActivity = this.activity;
        switch (taskId) {
            case 0:
                NaviActivity naviActivity2 = NaviActivity.instance;
                // The host service starts only while the activity is alive and PermissionChecker
                // reports every permission granted.
                if (!naviActivity.isFinishing() && !naviActivity.isDestroyed() && PermissionChecker.hasAllPermissions(naviActivity)) {
                    naviActivity.startHostService();
                    break;
                }
                break;
            case 1:
                NaviActivity naviActivity3 = NaviActivity.instance;
                naviActivity.getClass();
                String sdcardUuid = AppUtils.getSdcardUuid();
                String sdcardUuid2 = AppUtils.getSdcardUuid();
                // A UUID equal to the literal string "null" or an empty one falls back to
                // /storage/sdcard; otherwise the path is built from the UUID.
                String resolvedPath = ("null".equals(sdcardUuid2) || sdcardUuid2.length() <= 0) ? "/storage/sdcard" : android.support.v4.media.a.m("/storage/", sdcardUuid2, "");
                // 0 is PackageManager.PERMISSION_GRANTED; these two values reflect only the grant
                // state.
                boolean canRead = ContextCompat.checkSelfPermission(naviActivity, "android.permission.READ_EXTERNAL_STORAGE") == 0;
                boolean canWrite = ContextCompat.checkSelfPermission(naviActivity, "android.permission.WRITE_EXTERNAL_STORAGE") == 0;
                // MANAGE_EXTERNAL_STORAGE exists only from API 30, so older systems log the marker
                // API<30 instead.
                String manageStorage = Build.VERSION.SDK_INT >= 30 ? String.valueOf(Environment.isExternalStorageManager()) : "API<30";
                Log.i("DiPlusSDAccess", "\u5f00\u59cb\u53ea\u8bfb\u68c0\u6d4b\uff1a\u4e0d\u4f1a\u521b\u5efa\u3001\u4fee\u6539\u6216\u5220\u9664\u4efb\u4f55\u6587\u4ef6");
                // userId is the uid divided by Android's per-user range of 100000, e.g. uid
                // 1010123 gives user 10.
                Log.i("DiPlusSDAccess", "\u8fdb\u7a0b uid=" + android.os.Process.myUid() + ", userId=" + (android.os.Process.myUid() / 100000) + ", sdk=" + Build.VERSION.SDK_INT);
                Log.i("DiPlusSDAccess", "\u6743\u9650 READ_EXTERNAL_STORAGE=" + canRead + ", WRITE_EXTERNAL_STORAGE=" + canWrite + ", MANAGE_EXTERNAL_STORAGE=" + manageStorage);
                Log.i("DiPlusSDAccess", "SD uuid=" + sdcardUuid + ", \u903b\u8f91\u8def\u5f84=/storage/sdcard, \u89e3\u6790\u8def\u5f84=" + resolvedPath);
                NaviActivity.logFileAccess("\u903b\u8f91\u8def\u5f84", new File("/storage/sdcard"));
                // The resolved path is probed separately only when it differs from the logical
                // one, avoiding a duplicate entry.
                if (!"/storage/sdcard".equals(resolvedPath)) {
                    NaviActivity.logFileAccess("\u89e3\u6790\u8def\u5f84", new File(resolvedPath));
                }
                for (StorageVolume storageVolume : ((StorageManager) naviActivity.getSystemService("storage")).getStorageVolumes()) {
                    String volumePath;
                    // From API 30 the volume's directory gives the path; before that, or when it
                    // has none, the path comes from the UUID, and a volume without a UUID logs
                    // null.
                    if (Build.VERSION.SDK_INT >= 30 && storageVolume.getDirectory() != null) {
                        volumePath = storageVolume.getDirectory().getAbsolutePath();
                    } else {
                        volumePath = storageVolume.getUuid() != null ? "/storage/" + storageVolume.getUuid() : null;
                    }
                    Log.i("DiPlusSDAccess", "\u5377 primary=" + storageVolume.isPrimary() + ", removable=" + storageVolume.isRemovable() + ", uuid=" + storageVolume.getUuid() + ", state=" + storageVolume.getState() + ", path=" + volumePath + ", description=" + storageVolume.getDescription(naviActivity));
                }
                Log.i("DiPlusSDAccess", "\u53ea\u8bfb\u68c0\u6d4b\u7ed3\u675f\uff1bcanWrite \u4ec5\u4e3a\u7cfb\u7edf\u5c5e\u6027\u7ed3\u679c\uff0c\u672a\u505a\u771f\u5b9e\u5199\u5165\u9a8c\u8bc1");
                break;
            case 2:
                NaviActivity naviActivity4 = NaviActivity.instance;
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(naviActivity.getApplicationContext());
                String string = defaultSharedPreferences.getString("start_ui_mode", "modern");
                DvrSettings dvrSettings = naviActivity.state;
                // Defaults when a key is unset: start_ui_mode modern, modern_start_page usage,
                // modern_ui_theme blue, modern_display_mode light; theme and display mode pass
                // through ModernPrefs normalization.
                dvrSettings.setStartUiMode(string);
                dvrSettings.setModernStartPage(defaultSharedPreferences.getString("modern_start_page", "usage"));
                dvrSettings.setModernUiTheme(ModernPrefs.normalizeTheme(defaultSharedPreferences.getString("modern_ui_theme", "blue")));
                dvrSettings.setModernDisplayMode(ModernPrefs.normalizeDisplayMode(defaultSharedPreferences.getString("modern_display_mode", "light")));
                dvrSettings.reset();
                // UI work follows on the UI thread as id 4, only after the settings are in place.
                naviActivity.runOnUiThread(new NaviHostTask(naviActivity, 4));
                break;
            case 3:
                NaviActivity naviActivity5 = NaviActivity.instance;
                naviActivity.getClass();
                // Acts only when AdbHelper.isTcp5555Enabled() returns false and the activity is
                // not finishing.
                if (!AdbHelper.isTcp5555Enabled()) {
                    if (!naviActivity.isFinishing()) {
                        SafeRunner.runQuietly(new DialogDismissListener(naviActivity, 2));
                        break;
                    }
                }
                break;
            case 4:
                // Cleared before any early return, so the flag is false whether or not this run
                // completes the setup.
                naviActivity.settingsApplied = false;
                if (naviActivity.isFinishing() || naviActivity.isDestroyed()) {
                    return;
                }
                int nightModeFor = ModernPrefs.nightModeFor(naviActivity);
                // uiMode & 48 keeps the configuration's night bits: 16 means not night, 32 means
                // night.
                int currentNightBits = naviActivity.getResources().getConfiguration().uiMode & 48;
                int targetNightBits = 16;
                // Mode 2 (MODE_NIGHT_YES) expects 32 and mode 1 (MODE_NIGHT_NO) expects 16; any
                // other mode, such as following the system, adopts the current bits and so always
                // counts as matching.
                if (nightModeFor == 2) {
                    targetNightBits = 32;
                } else if (nightModeFor != 1) {
                    targetNightBits = currentNightBits;
                }
                // setLocalNightMode can make AppCompat recreate the activity; when the bits
                // differ, this run does nothing further.
                naviActivity.getDelegate().setLocalNightMode(nightModeFor);
                if (currentNightBits == targetNightBits) {
                    // uiInitialized limits view inflation and navigation setup to a single pass
                    // per activity instance.
                    if (!naviActivity.uiInitialized) {
                        naviActivity.uiInitialized = true;
                        TypographyScaler.setFontScale(naviActivity, 1.0f);
                        ActivityNaviHostBinding binding = ActivityNaviHostBinding.inflate(naviActivity.getLayoutInflater());
                        naviActivity.binding = binding;
                        naviActivity.setContentView(binding.getRoot());
                        DvrSettings dvrSettings2 = naviActivity.state;
                        dvrSettings2.getClass();
                        // The settings start this setup with an empty listener list.
                        dvrSettings2.changeListeners = new ArrayList();
                        naviActivity.expiredMessage = naviActivity.getString(R.string.no_start);
                        // These six destinations are top-level, so the action bar shows no Up
                        // arrow on them.
                        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(R.id.navigation_modern_shell, R.id.navigation_video, R.id.navigation_home, R.id.navigation_trip, R.id.navigation_charging, R.id.navigation_setting).build();
                        NavController findNavController = Navigation.findNavController(naviActivity, R.id.nav_host_fragment_activity_navi);
                        naviActivity.navController = findNavController;
                        // The graph is set only when the controller has no destination yet, so a
                        // controller that already has one keeps its state.
                        if (findNavController.getCurrentDestination() == null) {
                            NavGraph graph = naviActivity.navController.getNavInflater().inflate(R.navigation.mobile_navigation);
                            BaseBundle bundle = naviActivity.savedState;
                            boolean restored = bundle != null && bundle.getBoolean("ui_initialized", false);
                            // The modern shell becomes the start page only on a fresh start: a
                            // saved state flagged ui_initialized keeps the graph's own start
                            // destination.
                            if (!restored && ModernPrefs.isModernStart(naviActivity)) {
                                graph.setStartDestination(R.id.navigation_modern_shell);
                            }
                            naviActivity.navController.setGraph(graph);
                        }
                        NavigationUI.setupActionBarWithNavController(naviActivity, naviActivity.navController, appBarConfiguration);
                        NavigationUI.setupWithNavController(naviActivity.binding.bottomNav, naviActivity.navController);
                        naviActivity.navController.addOnDestinationChangedListener(new ShellDestinationListener(naviActivity));
                        // The storage logging of id 1 runs off the UI thread.
                        naviActivity.backgroundThread.post2(new NaviHostTask(naviActivity, 1));
                    }
                    // The service and listener setup below runs only while permissionsPending is
                    // false, and the flag is set before the work starts.
                    if (naviActivity.permissionsPending) {
                        return;
                    }
                    naviActivity.permissionsPending = true;
                    naviActivity.startHostService();
                    DiplusBYDSingleton bydManager = NaviActivity.bydSingleton;
                    bydManager.stateCallback = null;
                    NaviActivity.ListenerProxy listenerProxy = naviActivity.listenerProxy;
                    listenerProxy.scheduleRefresh(naviActivity);
                    bydManager.dataListener = listenerProxy;
                    naviActivity.runWhenConnected(new NaviServiceCallback(naviActivity, 0));
                    // A boot launch is consumed once: the flag is cleared and the task moved to
                    // the back, so the activity does not stay in front after a boot start.
                    if (naviActivity.bootLaunch) {
                        naviActivity.bootLaunch = false;
                        naviActivity.moveTaskToBack(true);
                        return;
                    }
                    return;
                }
                return;
            case 5:
                NaviActivity naviActivity6 = NaviActivity.instance;
                naviActivity.getClass();
                // Length 1 is Toast.LENGTH_LONG; id 5 and any unknown id show the same failure
                // message this way.
                Toast.makeText(naviActivity, R.string.modern_about_check_failed, 1).show();
                break;
            case 6:
                NaviActivity naviActivity7 = NaviActivity.instance;
                naviActivity.getClass();
                // Length 0 is Toast.LENGTH_SHORT.
                Toast.makeText(naviActivity, R.string.modern_about_latest, 0).show();
                break;
            default:
                NaviActivity naviActivity8 = NaviActivity.instance;
                naviActivity.getClass();
                Toast.makeText(naviActivity, R.string.modern_about_check_failed, 1).show();
                break;
        }
    }
}
