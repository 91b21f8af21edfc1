/*
 * Entry point of a standalone process that hosts P2000Service. main parses --name=value arguments
 * and refuses to start unless the uid, package, paths and user ids agree. It then opens a
 * HostProbe session, builds a package Context for the requested user, loads the host config and
 * starts the service. On API 26 and above it also starts a CommandServer on port 9302, then
 * broadcasts readiness and runs the main Looper forever. Every failure after the session opens
 * reports to the probe, closes it and exits with status 1.
 */
package app.aps;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Looper;
import android.os.UserHandle;
import android.system.Os;
import android.util.Log;

import com.elreto.conf.HostConfigRepository;
import com.elreto.diplus.host.HostProbe;
import com.elreto.diplus.logic.LogicHostStatus;
import com.elreto.diplus.service.ControlContext;
import com.elreto.diplus.service.IDDSParcelable;
import com.elreto.diplus.service.P2000Service;
import com.elreto.diplus.ui.modern.setting.ModernSettingsHelpers;

import app.byd.ServiceCallbacks;
import app.dispatch2.StoragePaths;
import app.recorder.RecordDirs;
import app.util.AppUtils;
import app.util.DeviceFeatures;
import app.util.SystemCommandTask;
import app.util.UserBroadcast;

import gl.readback.HostOwner;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

public final class ApsMain {
    /**
     * Assigned in main just before start; sendOkBroadcast wraps it in an IDDSParcelable, so it is
     * null until main has created it.
     */
    public static P2000Service service;

    /**
     * UTF-8 bytes of the verified APK path, assigned together with sourceDir before the service is
     * created.
     */
    public static byte[] sourceDirBytes;

    public static String sourceDir;

    /**
     * Result of HostProbe.open; each fatal exit in main clears this field before closing the
     * probe.
     */
    public static HostProbe hostSession;

    /**
     * Passing -1 skips createPackageContextAsUser and goes straight to the createPackageContext
     * fallback.
     */
    public static ControlContext createContext(String pkg) {
        return createUserContext(-1, pkg);
    }

    /**
     * Returns null when no context can be built. A non-negative userId tries only the per-user
     * call and gets no fallback if it fails; createPackageContext is tried only for negative ids.
     */
    public static ControlContext createUserContext(int userId, String pkg) {
        Looper mainLooper = Looper.getMainLooper();
        // A process started outside an app has no main Looper, and ActivityThread.systemMain needs
        // one, so it is prepared here first.
        if (mainLooper == null) {
            Log.d("diplus", "prepareMainLooper");
            Looper.prepareMainLooper();
        }

        Context systemContext = ActivityThread.systemMain().getSystemContext();
        // Uid 2000 is the Android shell user. For it, the bound application data is created if
        // absent and its appInfo package name is forced to com.android.shell. Any reflection
        // failure is only logged and context creation continues.
        if (Os.getuid() == 2000) {
            try {
                ActivityThread currentActivityThread = ActivityThread.currentActivityThread();
                if (currentActivityThread != null) {
                    Field declaredField = ActivityThread.class.getDeclaredField("mBoundApplication");
                    declaredField.setAccessible(true);
                    Object boundApplication = declaredField.get(currentActivityThread);
                    if (boundApplication == null) {
                        Class<?> bindAppDataClass = Class.forName("android.app.ActivityThread$AppBindData");
                        Constructor<?> constructor = bindAppDataClass.getDeclaredConstructor();
                        constructor.setAccessible(true);
                        boundApplication = constructor.newInstance();
                        declaredField.set(currentActivityThread, boundApplication);
                    }
                    Field appInfoField = boundApplication.getClass().getDeclaredField("appInfo");
                    appInfoField.setAccessible(true);
                    ApplicationInfo appInfo = (ApplicationInfo) appInfoField.get(boundApplication);
                    if (appInfo == null) {
                        appInfo = new ApplicationInfo();
                        appInfoField.set(boundApplication, appInfo);
                    }
                    appInfo.packageName = "com.android.shell";
                }
            } catch (Throwable th) {
                Log.w("diplus", "APS 修正 Shell 音频身份失败", th);
            }
        }

        ControlContext controlContext = null;

        // Calls the hidden SQLiteCompatibilityWalFlags.init with a null argument; a failure is
        // logged and does not stop context creation.
        try {
            Class<?> compatFlagsClass = Class.forName("android.database.sqlite.SQLiteCompatibilityWalFlags");
            Method methodInit = compatFlagsClass.getDeclaredMethod("init", String.class);
            methodInit.setAccessible(true);
            methodInit.invoke(null, (Object) null);
        } catch (Throwable initThrowable) {
            Log.w("diplus", "初始化 shell SQLite 兼容配置失败", initThrowable);
        }

        if (userId >= 0) {
            try {
                // Android gives each user a block of 100000 uids. For userId 10, 10*100000+10000 =
                // 1010000, which yields the handle of user 10.
                UserHandle targetUser = UserHandle.getUserHandleForUid(userId * 100000 + 10000);
                // createPackageContextAsUser is hidden API and is therefore looked up by
                // reflection. CONTEXT_INCLUDE_CODE loads the package's code, and
                // CONTEXT_IGNORE_SECURITY allows that from another package.
                Method createMethod = Context.class.getMethod("createPackageContextAsUser", String.class, int.class, UserHandle.class);
                Context targetContext = (Context) createMethod.invoke(systemContext, pkg, Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE, targetUser);
                controlContext = new ControlContext(targetContext, pkg);
                Log.d("diplus", "createPackageContextAsUser success, userId=" + userId);
            } catch (Throwable targetThrowable) {
                Log.e("diplus", "createPackageContextAsUser failed: " + pkg, targetThrowable);
            }
        }

        if (controlContext == null && userId < 0) {
            try {
                Context fallbackContext = systemContext.createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
                controlContext = new ControlContext(fallbackContext, pkg);
            } catch (Throwable fallbackThrowable) {
                Log.e("diplus", "createPackageContext failed: " + pkg, fallbackThrowable);
            }
        }

        return controlContext;
    }

    /**
     * Broadcasts to com.elreto.diplus with the service as idds and the APK path as Ver, both read
     * from the static fields set in main. With a negative userId it targets the current user when
     * UserBroadcast can read it; otherwise it sends a plain broadcast.
     */
    public static void sendOkBroadcast(int userId, Context shellCtx) {
        Log.d("diplus", "APS send ok");
        Intent intent = new Intent();
        intent.setPackage("com.elreto.diplus");
        intent.setAction("com.elreto.diplus.aps.ok");
        intent.putExtra("idds", new IDDSParcelable(service));
        intent.putExtra("Ver", sourceDir);
        if (userId >= 0) {
            UserBroadcast.sendBroadcastSafe(shellCtx, intent, userId);
        } else {
            int activeUserId;
            Method currentUserMethod = UserBroadcast.userMethods.currentUserMethod;
            if (currentUserMethod != null) {
                try {
                    // Any failure of the reflective call gives -1, which selects the plain
                    // sendBroadcast below.
                    activeUserId = (int) currentUserMethod.invoke(null);
                } catch (Throwable ignore) {
                    activeUserId = -1;
                }
            } else {
                activeUserId = -1;
            }
            if (activeUserId >= 0) {
                UserBroadcast.sendBroadcastSafe(shellCtx, intent, activeUserId);
            } else {
                shellCtx.sendBroadcast(intent);
            }
        }
    }

    /**
     * Unknown arguments are ignored, and a repeated name keeps its last value.
     */
    public static void main(String[] args) {
        Log.d("diplus", "APS starting ...");
        String packageName = "";
        String sourceDir = "";
        String externalRoot = "";
        String sessionId = "";
        String cid = "-1,0,-1,-1,-1";
        int callerUid = -1;
        int requestedUserId = -1;
        for (String arg : args) {
            if (arg.startsWith("--package=")) {
                packageName = arg.substring("--package=".length());
            } else if (arg.startsWith("--source-dir=")) {
                sourceDir = arg.substring("--source-dir=".length());
            } else if (arg.startsWith("--session-id=")) {
                sessionId = arg.substring("--session-id=".length());
            } else if (arg.startsWith("--requested-user-id=")) {
                String value = arg.substring("--requested-user-id=".length());
                requestedUserId = -1;
                try {
                    // A non-numeric value leaves -1, which the validation below rejects; the
                    // caller uid is parsed the same way.
                    requestedUserId = Integer.parseInt(value);
                } catch (Throwable ignore) {
                }
            } else if (arg.startsWith("--external-root=")) {
                externalRoot = arg.substring("--external-root=".length());
            } else if (arg.startsWith("--cid=")) {
                cid = arg.substring("--cid=".length());
            } else if (arg.startsWith("--caller-app-uid=")) {
                String value = arg.substring("--caller-app-uid=".length());
                callerUid = -1;
                try {
                    callerUid = Integer.parseInt(value);
                } catch (Throwable ignore) {
                }
            }
        }

        // Every check must pass, or main returns silently before any session exists. The caller
        // uid must belong to the requested user: 1010123 / 100000 = 10, so that uid passes only
        // with --requested-user-id=10. The external root must also pass HostOwner.verify and equal
        // AppUtils.rootPath.
        if (!LogicHostStatus.isSuccessCode(Os.getuid())
                || !"com.elreto.diplus".equals(packageName)
                || ModernSettingsHelpers.isBlank(sourceDir)
                || ModernSettingsHelpers.isBlank(sessionId)
                || requestedUserId < 0
                || callerUid < 0
                || callerUid / 100000 != requestedUserId
                || !HostOwner.verify(requestedUserId, externalRoot)
                || !externalRoot.equals(AppUtils.rootPath)) {
            return;
        }

        try {
            // From here on, each fatal error reports to this session and closes it before exiting.
            hostSession = HostProbe.open(
                    sessionId,
                    sourceDir,
                    requestedUserId,
                    new SystemCommandTask(4)
            );
        } catch (Throwable sessionThrowable) {
            Log.e("diplus", "P2000 单 Owner 租约获取失败", sessionThrowable);
            return;
        }

        int activeUserId;
        try {
            Method method = ActivityManager.class.getDeclaredMethod("getCurrentUser");
            // getCurrentUser is called reflectively; a failure gives -1, which
            // DeviceFeatures.isSameUser then judges against the requested id.
            activeUserId = (int) method.invoke(null);
        } catch (Throwable ignore) {
            Log.e("diplus", "APS 无法读取当前 Android 用户", ignore);
            activeUserId = -1;
        }
        if (!DeviceFeatures.isSameUser(requestedUserId, activeUserId)) {
            Log.e("diplus", "APS 活动用户与启动请求不一致: requested=" + requestedUserId
                    + ", active=" + activeUserId);
            String probeMessage = "活动用户与启动请求不一致: requested=" + requestedUserId
                    + ", active=" + activeUserId;
            HostProbe probe = hostSession;
            if (probe != null) {
                probe.report("ERROR", probeMessage);
            }
            // The static field is cleared before close, so later reads see null rather than a
            // closed session; each fatal exit below uses the same order.
            HostProbe probe2 = hostSession;
            hostSession = null;
            if (probe2 != null) {
                probe2.close();
            }
            System.exit(1);
            return;
        }

        ControlContext controlContext = createUserContext(requestedUserId, packageName);

        // The --source-dir argument must equal the APK path of the package actually resolved, so a
        // request naming a different APK is refused.
        if (controlContext == null || !sourceDir.equals(controlContext.getApplicationInfo().sourceDir)) {
            Log.e("diplus", "APS 包 Context 或 APK 路径校验失败");
            HostProbe probe = hostSession;
            if (probe != null) {
                probe.report("ERROR", "包 Context 或 APK 路径校验失败");
            }
            HostProbe probe2 = hostSession;
            hostSession = null;
            if (probe2 != null) {
                probe2.close();
            }
            System.exit(1);
            return;
        }

        Context systemContext = ActivityThread.systemMain().getSystemContext();
        Context shellCtx;
        try {
            shellCtx = systemContext.createPackageContext("com.android.shell", Context.CONTEXT_IGNORE_SECURITY);
        } catch (Throwable throwable) {
            Log.e("diplus", "创建 Shell Context 失败", throwable);
            shellCtx = null;
        }

        AppUtils.bootstrap(controlContext);

        StoragePaths paths = new StoragePaths(externalRoot);

        // Only users with an id above 0 migrate data from /sdcard/vandiplus into this user's data
        // dir; user 0 skips this step. An IOException here is fatal and is reported as
        // CONFIG_ERROR.
        if (requestedUserId > 0) {
            try {
                if (RecordDirs.migrateLegacyData(
                        new java.io.File("/sdcard/vandiplus"),
                        paths.getDataDir()
                )) {
                    Log.i("diplus", "APS 已迁移 user0 业务目录至 user" + requestedUserId);
                }
            } catch (java.io.IOException migrateError) {
                Log.e("diplus", "APS 旧用户业务目录迁移失败", migrateError);
                String probeMessage = "旧用户业务目录迁移失败: " + migrateError.getMessage();
                HostProbe probe = hostSession;
                if (probe != null) {
                    probe.report("CONFIG_ERROR", probeMessage);
                }
                HostProbe probe2 = hostSession;
                hostSession = null;
                if (probe2 != null) {
                    probe2.close();
                }
                System.exit(1);
                return;
            }
        }

        File configFile = paths.getConfigFile();
        HostConfigRepository configRepository = new HostConfigRepository(controlContext, configFile);
        HostConfigRepository.LoadResult configResult = configRepository.load();
        // An unusable config is fatal; its message goes both to the log and to the probe.
        if (!configResult.isUsable()) {
            String reason = configResult.message;
            Log.e("diplus", "APS 主配置加载失败: " + reason);
            String probeMessage = "主配置加载失败: " + reason;
            HostProbe probe = hostSession;
            if (probe != null) {
                probe.report("CONFIG_ERROR", probeMessage);
            }
            HostProbe probe2 = hostSession;
            hostSession = null;
            if (probe2 != null) {
                probe2.close();
            }
            System.exit(1);
            return;
        }

        String callerAppUidValue = Integer.toString(callerUid);

        // The path is read back from the verified context and so equals the argument. The statics
        // are set before the service starts and before sendOkBroadcast reads them.
        String sourceDirValue = controlContext.getApplicationInfo().sourceDir;
        byte[] sourceDirBytes = sourceDirValue.getBytes(StandardCharsets.UTF_8);
        ApsMain.sourceDirBytes = sourceDirBytes;
        ApsMain.sourceDir = sourceDirValue;
        service = new P2000Service(
                controlContext,
                shellCtx,
                cid,
                callerAppUidValue,
                sourceDirValue,
                configRepository,
                paths,
                sessionId,
                requestedUserId
        );
        service.start();

        // CommandServer uses asynchronous socket channels, which need API 26; on older releases
        // only the service runs and no command port is opened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CommandServer commandServer = new CommandServer(
                    9302,
                    new ServiceCallbacks(shellCtx, 16)
            );
            commandServer.restartThread();
        }
        sendOkBroadcast(requestedUserId, shellCtx);

        Log.d("diplus", "APS started");
        // There is no break, so main never returns. An exception escaping the loop is logged, and
        // the loop is entered again.
        while (true) {
            try {
                Looper.loop();
            } catch (Throwable throwable) {
                Log.e("diplus", "uncaughtException", throwable);
            }
        }
    }
}
