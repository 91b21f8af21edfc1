/*
 * Hosts the app's main screen: it shows a spinner, asks for privacy acceptance, checks the overlay
 * and runtime permissions, then posts UI setup to a background thread. It binds to MainService and
 * wraps the binder in a LogicServiceClient. Work asked for before the binder arrives is queued in
 * pendingActions and drained in onServiceConnected, so callers use runWhenConnected rather than
 * touching service directly. Messages from the host fan out to registered ActivityListeners.
 * Setting changes go to the host's data service and are then saved locally, while ListenerProxy
 * copies live vehicle data into its fields and polls again after a second whenever a read fails.
 */
package com.elreto.diplus.activity;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.ArraySet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.preference.PreferenceManager;

import callback.EventListener2;
import com.elreto.diplus.R;
import com.elreto.diplus.safe.BydLogger;
import com.elreto.diplus.safe.DiplusBYDData;
import com.elreto.diplus.safe.DiplusBYDDataListener;
import com.elreto.diplus.safe.DiplusBYDDataListenerProxy;
import com.elreto.diplus.safe.DiplusBYDSingleton;
import com.elreto.diplus.safe.DiplusDataListener;
import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.databinding.ActivityNaviHostBinding;
import com.elreto.diplus.logic.LogicHostStatus;
import com.elreto.diplus.logic.client.IntRemoteCall;
import com.elreto.diplus.logic.client.LogicServiceClient;
import com.elreto.diplus.logic.client.SettingsRemoteCall;
import com.elreto.diplus.service.ChangeSettingItem;
import com.elreto.diplus.service.IMainService;
import com.elreto.diplus.service.MainService;
import com.elreto.diplus.service.IMessageHandler;
import app.dvr.config.DvrSettings;
import app.byd.DataRecorder;
import app.display.BydCallTask;
import app.theme.ModernPrefs;
import app.util.AdbWirelessToggle;
import app.util.AppUtils;
import app.util.CallbackThread;
import app.util.DeviceFeatures;
import app.util.PermissionChecker;
import app.util.SystemUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

/**
 * The activity is reached through the static instance field, which only onCreate sets and only
 * onDestroy clears, so it holds the latest created activity.
 */
public class NaviActivity extends MyActivity {
    /**
     * Null before onCreate and after onDestroy; isExpired reads expiredMessage through this field
     * rather than through this.
     */
    public static NaviActivity instance;
    public static final DiplusBYDSingleton bydSingleton = DiplusBYDSingleton.getInstance();
    public boolean adbAuthorized;
    /**
     * The host binder, set in onServiceConnected and cleared on disconnect or binding failure;
     * null means runWhenConnected queues instead of calling.
     */
    public IMainService service;
    /** The own instrument projection of MainService when it runs in this process, else null. */
    public com.elreto.diplus.display.instrument.ProjectionService ownInstrumentProjectionService;
    public ActivityNaviHostBinding binding;
    public int cpuUsage;
    public NaviBroadcastReceiver shutdownReceiver;
    /**
     * Holds the host binder and the data service; every path that drops the service calls close on
     * it.
     */
    public final LogicServiceClient client = new LogicServiceClient();
    public Bundle savedState;
    public NavController navController;
    /**
     * Reconnect retries, the refreshState hop and the onServiceConnected cleanup all run on this
     * main-thread handler.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The single retry task; because it is one shared object, removeCallbacks cancels any earlier
     * scheduled retry before a new one is posted.
     */
    public final NaviHostTask retryRunnable = new NaviHostTask(this, 0);
    public int navHistorySize;
    public String expiredMessage;
    public BydLogger bydData;
    public int settingValue;
    public final CallbackThread backgroundThread = new CallbackThread("ActivityBackground");
    public boolean permissionsPending;
    /**
     * Counts failed bindings since the last successful connect; handleServiceFailure stops
     * retrying once it reaches three.
     */
    public int retryCount;
    public boolean uiInitialized;
    /**
     * Set before ensureUiInitialized posts its setup task and never cleared in this class, so the
     * setup runs at most once per activity.
     */
    public boolean settingsApplied;
    public final DvrSettings state = new DvrSettings(this);
    /**
     * Volatile because it is read from threads other than the main one; applySettings refuses to
     * send anything while it is false.
     */
    public volatile boolean connected;
    public boolean overlayGranted;
    public final ServiceCallback messageHandler = new ServiceCallback();

    /** Receives the host service's messages: the status text, the auth key and the 808 link state. */
    public final class ServiceCallback extends IMessageHandler.Stub {
        public final NaviActivity getActivity() {
            return NaviActivity.this;
        }

        @Override
        public final void onMessage(int code, String message) {
            NaviActivity activity = NaviActivity.this;
            Consumer consumer;
            // Code 101 carries status text: it is stored in the settings and passed to every
            // listener.
            if (code == 101) {
                if (message == null) {
                    return;
                }
                activity.state.setMessage(message);
                consumer = new ListenerNotifier(message, 0);
            } else if (code == 102) {
                // Code 102 carries the auth key; a null key or one equal to the stored key is
                // ignored, so listeners hear only about real changes.
                if (message == null || message.equals(activity.state.authKey)) {
                    return;
                }
                DvrSettings settings = activity.state;
                settings.setAuthKey(message);
                // The expired text is rebuilt from the new key so that isExpired reflects the
                // latest authorization.
                activity.expiredMessage = settings.getSafeString(activity.getString(R.string.expired));
                consumer = new ListenerNotifier(this, 1);
            } else {
                // Any other code reaches listeners only when the text starts with this exact
                // prefix; everything else is dropped.
                if (message == null || !message.startsWith("808断开连接")) {
                    return;
                }
                consumer = new ActionConsumer(0);
            }
            // All three branches end here, so listeners are notified under the listeners lock on
            // the binder thread that delivered the message.
            activity.notifyListeners(consumer);
        }
    }
    public final ListenerProxy listenerProxy = new ListenerProxy();
    public boolean modernUiHidden;
    // Window styling saved by ShellDestinationListener on entering the modern shell.
    public int savedStatusBarColor;
    public int savedNavigationBarColor;
    public int savedSystemUiVisibility;
    public boolean savedNavigationBarContrast;
    public boolean windowStateSaved;
    public final ArrayList<ActivityListener> listeners = new ArrayList<>();
    public final ArrayList<Consumer<DvrSettings>> uiConsumers = new ArrayList<>();

    public final ServiceListener serviceConnection = new ServiceListener();

    /** The connection to MainService; owner is the activity it binds for. */
    public final class ServiceListener implements ServiceConnection {
        /**
         * Lets the connection object be traced back to the activity that bound it.
         */
        public final NaviActivity owner = NaviActivity.this;

        @Override
        public final void onServiceConnected(ComponentName name, IBinder iBinder) {
            Log.v("diplus", "onServiceConnected.....");
            // asInterface gives the local object when the service lives in this process and a
            // proxy when it does not.
            NaviActivity.this.service = IMainService.Stub.asInterface(iBinder);
            MainService local = MainService.instance;
            // Only a MainService in this same process exposes its instrument projection here; a
            // remote service leaves the field null.
            NaviActivity.this.ownInstrumentProjectionService = local == null ? null : local.ownInstrument;
            // A successful connect resets the failure count and cancels any scheduled retry, so
            // the next failure gets three fresh attempts.
            NaviActivity.this.retryCount = 0;
            NaviActivity.this.mainHandler.removeCallbacks(NaviActivity.this.retryRunnable);
            // Stays false after the binder arrives; applySettings keeps refusing until connected
            // is set to true.
            NaviActivity.this.connected = false;
            LogicServiceClient serviceClient = NaviActivity.this.client;
            DelegatingRunnable readyCallback = new DelegatingRunnable(this, 3);
            synchronized (serviceClient) {
                // The ready callback is handed over under the client's lock, the same lock that
                // guards mainService.
                serviceClient.readyCallback = readyCallback;
            }
            IMainService mainService = NaviActivity.this.service;
            // Only a client marked shared becomes the process-wide sharedInstance.
            if (serviceClient.shared) {
                LogicServiceClient.sharedInstance = serviceClient;
            }
            synchronized (serviceClient) {
                serviceClient.mainService = mainService;
            }
            // publish runs after mainService is set, so whatever it triggers can already see the
            // binder.
            serviceClient.publish();
            // Requests a state refresh now that the service exists; runWhenConnected will run it
            // at once instead of queuing it.
            NaviActivity.this.refreshState(null);
            // The loop ends only when pendingActions is empty, so each DeferredTask run has to
            // take an entry off the list for control to return.
            while (NaviActivity.this.pendingActions.size() > 0) {
                SafeRunner.runQuietly(new DeferredTask(this, 2));
            }

            // A launch made at boot pushes the task to the background once, and the flag is
            // cleared so later reconnects leave the activity in front.
            if (bootLaunch) {
                bootLaunch = false;
                moveTaskToBack(true);
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Same cleanup as a failure, minus the retry: the client is closed and both service
            // references are dropped.
            NaviActivity.this.client.close();
            NaviActivity.this.connected = false;
            NaviActivity.this.service = null;
            NaviActivity.this.ownInstrumentProjectionService = null;
        }

        @Override
        public final void onBindingDied(ComponentName name) {
            // Both a dead binding and a null binding go through the shared retry path.
            NaviActivity.handleServiceFailure(NaviActivity.this);
        }

        @Override
        public final void onNullBinding(ComponentName name) {
            NaviActivity.handleServiceFailure(NaviActivity.this);
        }
    }
    public final ArrayList<EventListener2> pendingActions = new ArrayList<>();

    /**
     * The order matters: instance is set first and the background thread is started before
     * super.onCreate, so callbacks raised during creation find both in place.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The static instance is set before anything else so that isExpired and the callbacks can
        // reach this activity during creation. onDestroy clears it.
        instance = this;
        // backgroundThread must be running before ensureUiInitialized posts to it, which can
        // happen within this same onCreate.
        backgroundThread.start();
        super.onCreate(savedInstanceState);
        // Kept so later setup can see whether the activity is being recreated; onSaveInstanceState
        // writes ui_initialized into this bundle.
        this.savedState = savedInstanceState;

        // Placeholder content with a centered progress bar
        ViewGroup rootView = new FrameLayout(this);
        // A bare spinner is the content until the real UI is set up; 48 dp are turned into pixels,
        // e.g. a density of 2.0 gives 96 px.
        ProgressBar progressBar = new ProgressBar(this);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = android.view.Gravity.CENTER;
        rootView.addView(progressBar, params);
        setContentView(rootView);

        DeviceFeatures.isSupported();

        // Use final to reference inside lambda
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // need_accept defaults to true, so a fresh install always sees the privacy dialog first.
        final boolean needAccept = prefs.getBoolean("need_accept", true);

        if(needAccept) {
            if (DeviceFeatures.isSupported()) {
                SharedPreferences modernPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // On supported devices the first-run guide state is seeded with 1 only when no
                // value exists, so an existing guide state is never overwritten.
                if (!modernPrefs.contains("modern_first_run_guide_state")) {
                    modernPrefs.edit().putInt("modern_first_run_guide_state", 1).apply();
                }
            }

            // The dialog cannot be dismissed without a choice; accepting commits need_accept=false
            // synchronously and only then goes on to the permission checks.
            AlertDialog.Builder privacyBuilder = new AlertDialog.Builder(this).setTitle(R.string.privacy_policy_title)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setCancelable(false)
                    .setPositiveButton(R.string.privacy_policy_accept, (dialog, which) -> {
                        prefs.edit().putBoolean("need_accept", false).commit();
                        checkOverlayAndPermissions();
                    })
                    .setNegativeButton(R.string.privacy_policy_reject, new NaviDialogClickListener(0));
            // The policy text is a bundled asset shown in a WebView set as the dialog's content.
            WebView webView = new WebView(this);
            privacyBuilder.setView(webView);
            webView.loadUrl("file:///android_asset/html/privacy_policy.html");
            // 获取 AlertDialog 对象并强制设置全屏
            Dialog dialog = privacyBuilder.create();
            // The window size is set after show(), when the dialog window exists, so that the
            // dialog fills the whole screen.
            dialog.show();
            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            // Once the policy has been accepted, later launches go straight to the permission
            // checks.
            checkOverlayAndPermissions();
        }

        // Register a receiver for shutdown, reboot, power-connected and ACC-off broadcasts
        if (shutdownReceiver == null) {
            // The null check keeps the receiver from being registered twice; onDestroy unregisters
            // it and sets the field back to null.
            shutdownReceiver = new NaviBroadcastReceiver(this);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SHUTDOWN);
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_REBOOT);
            filter.addAction("com.elreto.diplus.accoff");
            registerReceiver(shutdownReceiver, filter);
        }
    }

    /**
     * 检查悬浮权限和其他权限
     */
    public final void checkOverlayAndPermissions() {
        // Passing false means that without the permission only the silent async access check runs,
        // with no guidance dialog.
        requestSecureSettings(false);

        boolean permGranted = true;
        boolean overlayGranted;

        // 检查悬浮窗权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0及以上使用AppOpsManager检查
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            // A null AppOpsManager is treated as overlay denied.
            if (appOpsManager != null) {
                int mode = appOpsManager.checkOpNoThrow("android:system_alert_window", android.os.Process.myUid(), getPackageName());
                // Only MODE_ALLOWED is counted as granted. Any other mode sends the user to the
                // overlay settings screen.
                overlayGranted = (mode == AppOpsManager.MODE_ALLOWED);
            } else {
                overlayGranted = false;
            }
        } else {
            // Android 8.0以下使用Settings.canDrawOverlays检查
            overlayGranted = Settings.canDrawOverlays(this);
        }

        // A missing overlay permission opens the system settings screen, but the method does not
        // wait: the runtime permission check below still runs.
        if (!overlayGranted) {
            Toast.makeText(this, "应用需要悬浮权限，请手动允许悬浮权限", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 10002);
        }

        // Missing runtime permissions start the system request; the answer arrives in
        // onRequestPermissionsResult under request code 10001.
        if (!PermissionChecker.hasAllPermissions(this)) {
            ActivityCompat.requestPermissions(this, PermissionChecker.REQUIRED_PERMISSIONS, 10001);
            permGranted = false;
        }

        // With every permission already granted the UI can be set up right away;
        // need_request_permissions is stored only when AppUtils.requestPermissions is set.
        if (permGranted) {
            if (AppUtils.requestPermissions) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("need_request_permissions", false);
                editor.commit();
            }
            ensureUiInitialized();
        }
        // Runs on every path, whatever the permission outcome.
        startBackgroundTask(0);
    }

    /**
     * 处理服务连接失败的情况
     * 清理资源并尝试重新连接
     */
    public static void handleServiceFailure(NaviActivity activity) {
        // 清理客户端连接
        activity.client.close();
        // The order is cleanup, then retry. retryCount++ compares the old value, so failures seen
        // with counts 0, 1 and 2 each post a retry one second later; the fourth finds 3, is not
        // below 3 and shows the unavailable toast. A finishing or destroyed activity neither
        // retries nor increments the count.
        activity.connected = false;
        activity.service = null;

        // Runs through SafeRunner so that a failure inside the task cannot stop the retry
        // scheduling that follows.
        SafeRunner.runQuietly(new NaviTask(activity, 0));

        // 取消之前的重试任务
        activity.mainHandler.removeCallbacks(activity.retryRunnable);

        // 检查是否可以重新尝试
        if (!activity.isFinishing() && !activity.isDestroyed() && activity.retryCount++ < 3) {
            // 延迟1秒后重新尝试连接
            activity.mainHandler.postDelayed(activity.retryRunnable, 1000L);
        } else if (!activity.isFinishing() && !activity.isDestroyed()) {
            // 显示最终错误信息
            Toast.makeText(activity, R.string.modern_system_gps_backend_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True when the text built from the auth key equals either the expired resource string or the
     * not-started one.
     */
    public final boolean isExpired() {
        return getString(R.string.expired).equals(instance.expiredMessage) || getString(R.string.no_start).equals(instance.expiredMessage);
    }

    public final void startBackgroundTask(int action) {
        // Each call starts a new thread for the given action code.
        new Thread(new androidx.core.content.res.a(action, 4, this)).start();
    }

    /**
     * Returns false at once on unsupported devices; otherwise the toggle runs through SafeRunner
     * and any exception becomes false.
     */
    public final boolean applyAdbSetting(boolean b) {
        ContentResolver contentResolver = getContentResolver();
        String authKey = state.authKey;
        boolean result;
        if (!DeviceFeatures.isSupported()) {
            result = false;
        } else {
            result = (Boolean) SafeRunner.callOrDefault(new AdbWirelessToggle(contentResolver, b, authKey), Boolean.FALSE);
        }
        // Only a successful enable below SDK 32 schedules the follow-up task, two seconds later on
        // the decor view.
        if (result && b && !AppUtils.isSdkAtLeast32()) {
            getWindow().getDecorView().postDelayed(new NaviHostTask(this, 3), 2000L);
        }
        return result;
    }

    /**
     * Diagnostic only: it logs existence, type, access flags and, for an existing directory, how
     * many entries were listed or that listing failed; non-directories keep the initial
     * placeholder text.
     */
    public static void logFileAccess(String tag, File file) {
        boolean exists = file.exists();
        boolean isDir = file.isDirectory();
        String listResult = "未检测";
        if (exists && isDir) {
            String[] files = file.list();
            if (files != null) {
                listResult = "成功(" + files.length + ")";
            } else {
                listResult = "失败";
            }
        }
        Log.i("DiPlusSDAccess", tag + "=" + file.getAbsolutePath() + ", exists=" + exists + ", isDirectory=" + isDir + ", canRead=" + file.canRead() + ", canWrite=" + file.canWrite() + ", list=" + listResult);
    }

    /**
     * Writes the preference only when it is missing or different, which avoids a needless
     * synchronous commit; state is updated every time.
     */
    public final void saveAutoEnabled(boolean enabled) {
        // Mode 4 is MODE_MULTI_PROCESS.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("adb_bootstrap", 4);
        if (!sp.contains("auto_enabled_v2") || sp.getBoolean("auto_enabled_v2", false) != enabled) {
            sp.edit().putBoolean("auto_enabled_v2", enabled).commit();
        }
        state.setAutoSAdb(enabled);
    }

    /**
     * Does nothing when no logger is active. It runs ActionConsumer(6) over every entry, then
     * writes each recorder's dump, each preceded by a newline, into a file in logDir, replacing
     * any earlier contents.
     */
    public final void saveBydData() {
        BydLogger logger = bydData;
        if (logger != null) {
            ArraySet<DataRecorder> entries = logger.entries;
            try {
                entries.forEach(new ActionConsumer(6));
                File saveDir = logger.logDir;
                File targetFile = null;
                // The file is written only if the directory exists or can be created; otherwise no
                // file is written and the logger is still shut down.
                if (saveDir != null && (saveDir.exists() || saveDir.mkdirs())) {
                    targetFile = new File(saveDir, "byddata.txt");
                }
                if (targetFile != null) {
                    try (Writer writer = new FileWriter(targetFile, false)) {
                        for (DataRecorder recorder : entries) {
                            writer.write("\n");
                            writer.write(recorder.dump(logger.sourceId));
                        }
                        writer.flush();
                    }
                }
            } catch (Throwable t) {
                // Any failure in the loop or the file write is only printed, so the shutdown below
                // always runs.
                t.printStackTrace();
            }
            // The logger is disabled and the field cleared on every path, so a second call finds
            // bydData null and returns.
            logger.enabled = false;
            bydData = null;
        }
    }

    public final void requestSecureSettings(boolean showDetailedDialog) {
        if (!DeviceFeatures.isSupported()) {
            return;
        }

        // A result of 0 is PERMISSION_GRANTED; any other value means the secure-settings
        // permission has to be granted through ADB.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_SECURE_SETTINGS") != 0) {
            if (showDetailedDialog) {
                // 显示 ADB 授权指引弹窗
                AlertDialog.Builder dlg = new AlertDialog.Builder(this).setTitle(R.string.permission_missing_title)
                        .setMessage(R.string.permission_missing_adb_summary)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setCancelable(false)
                        .setPositiveButton(R.string.adb_authorize, new ActivityDialogClickListener(this, 1))
                        .setNegativeButton(R.string.cancel, new NaviDialogClickListener(1));
                dlg.create().show();
            } else {
                SystemUtil.checkAccessAsync(this, null);
            }
        }
    }

    /**
     * Prefers the data service, reached through SafeRunner; only when there is no data service
     * does it fall back to a direct call on the host binder. Returns null when neither exists or
     * the call fails.
     */
    public final LogicHostStatus getHostStatus() {
        LogicServiceClient serviceClient = this.client;
        DiplusDataService dService = serviceClient.getDataService();
        LogicHostStatus status = null;
        if (dService != null) {
            status = (LogicHostStatus) SafeRunner.callOrDefault(new BydCallTask(dService, 8), null);
        } else {
            IMainService mainService;
            synchronized (serviceClient) {
                // mainService is read under the client's lock, the same lock onServiceConnected
                // writes it under.
                mainService = serviceClient.mainService;
            }
            if (mainService != null) {
                try {
                    status = mainService.getHostStatus();
                } catch (Throwable t) {
                    // Failures are logged only when wireless ADB is enabled; the caller always
                    // gets null.
                    if (AppUtils.wirelessAdbEnabled) {
                        Log.i("diplus", "Ret", t);
                    }
                }
            }
        }
        return status;
    }

    public final String getHostString(int recordId) {
        DiplusDataService dService = this.client.getDataService();
        // Returns null when there is no data service or the remote call fails.
        return dService != null ? (String) SafeRunner.callOrDefault(new IntRemoteCall(dService, recordId, 1), null) : null;
    }

    @Override
    public final void onDestroy() {
        // The retry is removed first, so a pending reconnect cannot fire on a destroyed activity.
        this.mainHandler.removeCallbacks(this.retryRunnable);
        // Pending UI refresh actions are dropped so none can run against a destroyed activity.
        this.uiConsumers.clear();

        // Cleared early so isExpired and any late callback stop reaching this activity.
        instance = null;

        // 注销广播接收器
        if (shutdownReceiver != null) {
            // Unregistering the receiver here matches its single registration in onCreate.
            unregisterReceiver(shutdownReceiver);
            shutdownReceiver = null;
        }

        // If the service is already gone, this callback goes into pendingActions rather than
        // running.
        runWhenConnected(new NaviServiceCallback(this, 0));

        // Write the collected BYD data to byddata.txt
        saveBydData();

        // The process-wide singleton outlives the activity, so its state callback is told false
        // and its data listener gets onInit.
        DiplusBYDSingleton byd = NaviActivity.bydSingleton;
        Consumer<Boolean> stateCallback = byd.stateCallback;
        if (stateCallback != null) {
            stateCallback.accept(Boolean.FALSE);
        }
        DiplusBYDDataListener dataListener = byd.dataListener;
        if (dataListener != null) {
           dataListener.onInit(this);
        }

        // The client is closed before unbinding so that it drops the binder first.
        this.client.close();
        try {
            // Unbinds through the application context, the same context bindService used, since
            // the connection is matched per context; the try catches the exception thrown when the
            // connection is not bound.
            getApplicationContext().unbindService(this.serviceConnection);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The same item ID that onCreateOptionsMenu adds and onPrepareOptionsMenu hides.
        if (item.getItemId() == 1297040462) {
            navigateTo(R.id.navigation_modern_shell);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void refreshCpuMonitor() {
        // Delegates to ListenerProxy.refreshData, which also registers the proxy's data listener.
        this.listenerProxy.refreshData();
    }

    public final String lookup(String key) {
        return this.client.resolveName(key);
    }

    public final void navigateTo(int destinationId) {
        NavController navController = this.navController;
        // Does nothing before the controller exists or when the destination is already current,
        // which avoids stacking duplicate screens.
        if (navController != null && (navController.getCurrentDestination() == null || this.navController.getCurrentDestination().getId() != destinationId)) {
            NavOptions.Builder builder = new NavOptions.Builder();
            // Everything above the graph root is popped and the root itself is kept, so each
            // switch leaves exactly one screen on top of it.
            builder.setPopUpTo(R.id.mobile_navigation, false);
            builder.setLaunchSingleTop(true);
            NavOptions navOptions = builder.build();
            this.navController.navigate(destinationId, null, navOptions);
        }
    }

    public final void removeListener(ActivityListener listener) {
        synchronized (this.listeners) {
            if (listener != null) {
                this.listeners.remove(listener);
            }
        }
    }

    public final void addListener(ActivityListener listener) {
        synchronized (this.listeners) {
            // Null and duplicate listeners are ignored, so each listener is notified at most once
            // per message.
            if (listener != null && !this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    public final void notifyListeners(Consumer<? super ActivityListener> action) {
        synchronized (this.listeners) {
            // The action runs for each listener while the lock is held, so adding or removing a
            // listener from another thread waits until notification ends.
            this.listeners.forEach(action);
        }
    }

    public final void refreshState(Consumer<DvrSettings> action) {
        // Called off the main thread, it posts a task carrying the action to the main handler and
        // returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.mainHandler.post(new androidx.constraintlayout.motion.widget.a(23, this, action));
            return;
        }
        // A finishing or destroyed activity ignores the request; a null action just triggers the
        // refresh without queuing a consumer.
        if (!isFinishing() && !isDestroyed()) {
            if (action != null) {
                this.uiConsumers.add(action);
            }
            runWhenConnected(new NaviServiceCallback(this, 1));
        }
    }

    public final void runWhenConnected(EventListener2 listener) {
        IMainService mainService = this.service;
        // Without a binder the listener is queued for onServiceConnected; with one it runs at once
        // on the calling thread.
        if (mainService == null) {
            this.pendingActions.add(listener);
        } else {
            try {
                listener.onServiceReady(mainService);
            } catch (Throwable t) {
                // An exception from the listener is printed and does not reach the caller.
                t.printStackTrace();
            }
        }
    }

    public final void startHostService() {
        Intent intent = new Intent("com.elreto.diplus.service");
        // Setting the package makes the intent explicit, which binding to a service requires.
        intent.setPackage("com.elreto.diplus");
        intent.putExtra("onBoot", bootLaunch);
        startService(intent);
        // Started first so the service can outlive the binding; flag 1 is BIND_AUTO_CREATE.
        getApplicationContext().bindService(intent, this.serviceConnection, 1);
    }

    public final void changeSetting(int type, int key, int value) {
        ChangeSettingItem[] items = {new ChangeSettingItem(type, key, value, null)};
        applySettings(items);
    }

    public final void changeSettingBool(int type, int key, boolean value) {
        // Booleans go over the wire as 1 or 0 in the same integer slot.
        ChangeSettingItem[] items = {new ChangeSettingItem(type, key, value ? 1 : 0, null)};
        applySettings(items);
    }

    /**
     * Returns true only when changes were applied or there was nothing to send. While not
     * connected the local state is reset and refreshed, and the result is false.
     */
    public final boolean applySettings(ChangeSettingItem[] items) {
        if (!this.connected) {
            this.state.reset();
            refreshState(null);
            return false;
        }
        LogicServiceClient serviceClient = this.client;
        // configVersion goes out with the changes so the host can tell which settings version they
        // were made against.
        long configVersion = this.state.configVersion;
        String result;
        if (items != null && items.length != 0) {
            DiplusDataService dService = serviceClient.getDataService();
            if (dService == null) {
                result = null;
            } else {
                result = (String) SafeRunner.callOrDefault(new SettingsRemoteCall(dService, configVersion, items, 0), null);
            }
        } else {
            // A null or empty array makes no remote call; the empty result skips loading below but
            // still resets and saves state, so the method returns true.
            result = "";
        }
        // Null means there was no data service or the remote call failed: the state is refreshed
        // from the host and the method returns false.
        if (result == null) {
            refreshState(null);
            return false;
        }
        if (!result.isEmpty()) {
            // A non-empty reply is the host's updated settings; it replaces the local copy before
            // that copy is saved.
            this.state.loadFromString(result);
        }
        this.state.reset();
        ModernPrefs.saveSettings(this, this.state);
        return true;
    }

    /** Stores the own instrument projection draft in the settings and sends it to the host. */
    public final void saveOwnInstrumentProjectionSettings(com.elreto.diplus.display.InstrumentProjectionConfig config) {
        // The config is stored as JSON and then sent along with any other pending changes.
        state.setInstrumentProjection(config.toJson());
        applyPendingSettings();
    }

    public final void applyPendingSettings() {
        // drainChanges supplies the queued edits; an empty list sends nothing.
        ArrayList changes = this.state.drainChanges();
        if (changes.size() > 0) {
            applySettings((ChangeSettingItem[]) changes.toArray(new ChangeSettingItem[0]));
        }
    }

    @Override
    public final void onBackPressed() {
        Fragment navFragment = getSupportFragmentManager().getPrimaryNavigationFragment();
        FragmentManager childFm = null;
        if (navFragment != null) {
            childFm = navFragment.getChildFragmentManager();
        }
        // A child back stack with at most one entry gives the default back behaviour; with two or
        // more, only the top entry is popped, e.g. a count of 3 becomes 2.
        if (childFm == null || childFm.getBackStackEntryCount() <= 1) {
            super.onBackPressed();
        } else {
            childFm.popBackStack();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1297040462, 0, R.string.switch_to_modern_ui)
                .setShowAsAction(1);
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem modernUiItem = menu.findItem(1297040462);
        if (modernUiItem != null) {
            // modernUiHidden hides the item without removing it from the menu.
            modernUiItem.setVisible(!this.modernUiHidden);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the runtime permission request code is handled here.
        if (requestCode == 10001) {
            // An empty result array, as when the request is cancelled, counts as a denial, as does
            // any entry that fails the check.
            if (grantResults.length != 0 && Arrays.stream(grantResults).allMatch(new GrantResultPredicate(0))) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putBoolean("need_request_permissions", false);
                editor.commit();
                // Setup starts here only after every permission is granted; ensureUiInitialized
                // still rechecks them itself.
                ensureUiInitialized();
            } else {
                Toast.makeText(this, R.string.no_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle bundle) {
        // Saved before super so that the flag is stored together with the fragment state.
        bundle.putBoolean("ui_initialized", this.uiInitialized);
        super.onSaveInstanceState(bundle);
    }

    public final void ensureUiInitialized() {
        // settingsApplied makes repeat calls from the permission flows do nothing, and
        // permissionsPending blocks setup while a request is still outstanding.
        if (this.settingsApplied || this.permissionsPending) {
            return;
        }
        if (!PermissionChecker.hasAllPermissions(this)) {
            return;
        }
        // The flag is set before posting, so a second call made before the task runs cannot post
        // it twice.
        this.settingsApplied = true;
        NaviHostTask initTask = new NaviHostTask(this, 2);
        this.backgroundThread.post2(initTask);
    }

    public final boolean isCpuMonitorVisible() {
        // The local preference, false when unset, is the answer when there is no service and the
        // fallback when the remote call fails.
        boolean localSetting = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("visible_cpu_monitor", false);
        IMainService hostService = this.service;
        if (hostService != null) {
            return ((Boolean) SafeRunner.callOrDefault(new ServiceStubAdapter(hostService), Boolean.valueOf(localSetting))).booleanValue();
        }
        return localSetting;
    }

    public interface ActivityListener {
        /**
         * onReady, onLost and onMessage are the callbacks notifyListeners can deliver.
         */
        void onReady();
        void onLost();
        void onMessage(String msg);
    }

    public class ListenerProxy extends DiplusBYDDataListenerProxy {
        /**
         * One runnable instance is reused, so removeCallbacks drops every pending retry before a
         * new one is posted.
         */
        public final DelegatingRunnable refreshRunnable = new DelegatingRunnable(this, 0);

        @Override
        public final void onEvent(int category) {
        }

        /**
         * Runs the bind callback once the service is available; it always returns true and does
         * not use the context.
         */
        public final boolean scheduleRefresh(Context context) {
            BindCallback cb = new BindCallback(this, 0);
            NaviActivity.this.runWhenConnected(cb);
            return true;
        }

        public final void refreshData() {
            NaviActivity activity = NaviActivity.this;
            // 先移除所有待执行的刷新任务
            View rootView = activity.binding.rootLayout;
            // Any pending retry is removed first, so repeated calls leave at most one retry
            // queued.
            DelegatingRunnable refreshRunnable = this.refreshRunnable;
            rootView.removeCallbacks(refreshRunnable);

            // 检查并注册监听器到服务端
            LogicServiceClient client = activity.client;
            DiplusDataListener listener = this.listener;
            // The client's dataListeners set is the record of registration: a listener already in
            // it skips remote registration, and the local add happens under the lock before the
            // remote call outside it.
            register: {
                if (listener != null) {
                    synchronized (client) {
                        if (client.dataListeners.contains(listener)) {
                            break register;
                        }
                        client.dataListeners.add(listener);
                    }
                    DiplusDataService dataService = client.getDataService();
                    if (dataService != null) {
                        try {
                            dataService.addListener(listener);
                        } catch (Throwable t) {
                            // A failed remote add is only logged, yet the listener stays in
                            // dataListeners, so later calls skip registering it again.
                            if (AppUtils.wirelessAdbEnabled) {
                                Log.i("diplus", "NoRet", t);
                            }
                        }
                    }
                }
            }

            // 获取最新的BYD数据
            DiplusDataService dataService = activity.client.getDataService();
            // The read goes through SafeRunner, so a failing or missing data service yields null.
            DiplusBYDData data = null;
            if (dataService != null) {
                data = (DiplusBYDData) SafeRunner.callOrDefault(new BydCallTask(dataService, 11), null);
            }

            if (data != null) {
                // 数据获取成功，复制到本地字段
                powerState = data.powerState;
                // Each field is copied from the snapshot, replacing the proxy's previous values.
                gearPosition = data.gearPosition;
                vehicleSpeed = data.vehicleSpeed;
                engineSpeed = data.engineSpeed;
                batteryLevel = data.batteryLevel;
                remainingRange = data.remainingRange;
                totalMileage = data.totalMileage;
                outsideTemperature = data.outsideTemperature;
                tirePressures = data.tirePressures;
                insideTemperature = data.insideTemperature;
                acState = data.acState;
                acTemperature = data.acTemperature;
                fanLevel = data.fanLevel;
                doorState = data.doorState;
                windowState = data.windowState;
                sunroofState = data.sunroofState;
                trunkState = data.trunkState;
                lockState = data.lockState;
                lightState = data.lightState;
                turnSignalState = data.turnSignalState;
                seatbeltState = data.seatbeltState;
                handbrakeState = data.handbrakeState;
                brakePedal = data.brakePedal;
                acceleratorPedal = data.acceleratorPedal;
                steeringAngle = data.steeringAngle;
                chargingState = data.chargingState;
                chargingPower = data.chargingPower;
                chargeGunState = data.chargeGunState;
                fuelLevel = data.fuelLevel;
                fuelConsumption = data.fuelConsumption;
                energyConsumption = data.energyConsumption;
                driveMode = data.driveMode;
                energyMode = data.energyMode;
                regenLevel = data.regenLevel;
                cruiseState = data.cruiseState;
                tireTemperatures = data.tireTemperatures;
                radarState = data.radarState;
                frontRadar = data.frontRadar;
                rearRadar = data.rearRadar;
                cameraState = data.cameraState;
                dvrState = data.dvrState;
                mediaState = data.mediaState;
                volumeLevel = data.volumeLevel;
                screenBrightness = data.screenBrightness;
                dayNightMode = data.dayNightMode;
                wiperState = data.wiperState;
                mirrorState = data.mirrorState;
                seatHeating = data.seatHeating;
                seatVentilation = data.seatVentilation;
                steeringHeating = data.steeringHeating;
                defrostState = data.defrostState;
                airCirculation = data.airCirculation;
                airPurifier = data.airPurifier;
                pm25Value = data.pm25Value;
                humidity = data.humidity;
                cabinTemperature = data.cabinTemperature;
                batteryTemperature = data.batteryTemperature;
                batteryVoltage = data.batteryVoltage;
                batteryCurrent = data.batteryCurrent;
                motorTemperature = data.motorTemperature;
                motorPower = data.motorPower;
                motorTorque = data.motorTorque;
                frontMotorSpeed = data.frontMotorSpeed;
                rearMotorSpeed = data.rearMotorSpeed;
                instantConsumption = data.instantConsumption;
                averageConsumption = data.averageConsumption;
                tripMileage = data.tripMileage;
                tripDuration = data.tripDuration;
                averageSpeed = data.averageSpeed;
                ecoScore = data.ecoScore;
                ignitionState = data.ignitionState;
                accState = data.accState;
                readyState = data.readyState;
                parkingState = data.parkingState;
                sentryState = data.sentryState;
                alarmState = data.alarmState;
                childLockState = data.childLockState;
                hoodState = data.hoodState;
                fuelDoorState = data.fuelDoorState;
                chargePortState = data.chargePortState;
                hvacPower = data.hvacPower;
                lowVoltageBattery = data.lowVoltageBattery;
                dischargeState = data.dischargeState;
                dischargePower = data.dischargePower;
                scheduledCharge = data.scheduledCharge;
                chargeLimit = data.chargeLimit;
                chargeTimeRemaining = data.chargeTimeRemaining;
                autoHoldState = data.autoHoldState;
                hillDescentState = data.hillDescentState;
                laneAssistState = data.laneAssistState;
                adaptiveCruiseState = data.adaptiveCruiseState;
                collisionWarning = data.collisionWarning;
                blindSpotLeft = data.blindSpotLeft;
                blindSpotRight = data.blindSpotRight;
                parkingAssistState = data.parkingAssistState;
                steeringMode = data.steeringMode;
                suspensionMode = data.suspensionMode;
                brakeMode = data.brakeMode;
                tractionControl = data.tractionControl;
                stabilityControl = data.stabilityControl;
                ambientLight = data.ambientLight;
                headlightLevel = data.headlightLevel;
                fogLightState = data.fogLightState;
                highBeamState = data.highBeamState;
                hazardState = data.hazardState;
                hornState = data.hornState;
                keyState = data.keyState;
                bluetoothState = data.bluetoothState;
                wifiState = data.wifiState;
                networkState = data.networkState;
                // A successful read schedules no further poll.
                return;
            }
            // 如果获取数据失败，延迟1秒后重新尝试
            activity.binding.rootLayout.postDelayed(refreshRunnable, 1000L);
        }

        @Override
        public final void onInit(Context context) {
            // 移除待执行的刷新任务并注销监听器
            NaviActivity activity = NaviActivity.this;
            // Drops the pending poll before unregistering, so no retry runs after shutdown.
            activity.binding.rootLayout.removeCallbacks(this.refreshRunnable);
            LogicServiceClient client = activity.client;
            DiplusDataListener listener = this.listener;
            if (listener != null) {
                DiplusDataService dataService;
                synchronized (client) {
                    // Listeners that were never registered, or were already removed, stop here
                    // without a remote call.
                    if (!client.dataListeners.remove(listener)) {
                        return;
                    }
                    // The data service is read under the same lock as the set, then used outside
                    // it for the remote call.
                    dataService = client.dataService;
                }
                if (dataService != null) {
                    try {
                        // Removal failures are only logged; the listener has already left the
                        // local set.
                        dataService.removeListener(listener);
                    } catch (Throwable t) {
                        if (AppUtils.wirelessAdbEnabled) {
                            Log.i("diplus", "NoRet", t);
                        }
                    }
                }
            }
        }
    }
}
