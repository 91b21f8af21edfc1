/*
 * Bound service that, while RecordDirs reports the vehicle powered on, builds a P2000Service host
 * and hands it out as its binder. onCreate creates a HostProbe with a random token, bootstraps the
 * app and loads the host configuration, and a config that is not usable aborts the start. It then
 * builds the P2000Service with the same token and user id, attaches a callback and starts it. A
 * failure, power-off or destroy goes through stopHost, which closes the resources on a worker
 * thread and then stops the service on the main thread.
 */
package com.elreto.diplus.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.elreto.conf.HostConfigRepository;
import com.elreto.diplus.host.HostProbe;

import app.calverel.CameraLoader;
import app.recorder.RecordDirs;
import app.dispatch2.StoragePaths;
import app.util.AppUtils;

import java.util.UUID;

/** 签名业务宿主服务：创建 P2000Service 并在绑定时返回。 */
public final class SignedLogicHostService extends Service {
    private static final String TAG = "SignedHost";
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public HostConfigRepository configRepository;
    public P2000Service hostService;
    public HostProbe appHost;
    /**
     * Makes stopHost run only once. Nothing resets it.
     */
    public boolean stopping;

    @Override public void onCreate() {
        super.onCreate();
        // While powered off nothing is built, and hostService stays null.
        if (!RecordDirs.isVehiclePoweredOn(this)) return;
        try {
            String token = UUID.randomUUID().toString();
            // Process.myUid() / 100000 gives the Android user id, for example uid 1010123 gives
            // user 10. The same token is passed to P2000Service below.
            appHost = HostProbe.create(token, getApplicationInfo().sourceDir, Process.myUid() / 100000, new ServiceCallback(this, 0)); AppUtils.bootstrap(this); StoragePaths storagePaths = new StoragePaths(this);
            configRepository = new HostConfigRepository(this, storagePaths.getConfigFile());
            HostConfigRepository.LoadResult loadResult = configRepository.load();
            // Throwing here sends control to the catch, which logs and calls stopHost.
            if (!loadResult.isUsable()) throw new IllegalStateException(loadResult.message);
            hostService = new P2000Service(new AppContext(this, getPackageName()), this, CameraLoader.getCameraInfo(this), Integer.toString(Process.myUid()), getApplicationInfo().sourceDir, configRepository, storagePaths, token, Process.myUid() / 100000);
            hostService.callback = new ServiceCallback(this, 1);
            hostService.startHost();
            Log.i(TAG, "START pid=" + Process.myPid() + " uid=" + Process.myUid());
        } catch (Throwable error) {
            Log.e(TAG, "签名业务宿主初始化失败", error);
            stopHost();
        }
    }
    /**
     * Returns null when powered off or when building the host failed or it was stopped.
     */
    @Override public IBinder onBind(Intent intent) { return RecordDirs.isVehiclePoweredOn(this) ? hostService : null; }
    /**
     * START_NOT_STICKY keeps the system from recreating the service after it is killed.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) { if (!RecordDirs.isVehiclePoweredOn(this)) stopHost(); return START_NOT_STICKY; }
    @Override public void onDestroy() { stopHost(); super.onDestroy(); }

    public final void stopHost() {
        // Clears hostService at once, so onBind no longer hands it out. configRepository and
        // appHost keep their references.
        if (stopping) return; stopping = true; P2000Service service = hostService; HostConfigRepository repo = configRepository; HostProbe probe = appHost; hostService = null;
        // Closes the service, the repository and the probe in that order off the main thread, then
        // removes the foreground notification and stops on the main looper.
        new Thread(() -> { if (service != null) service.close(); if (repo != null) repo.close(); if (probe != null) probe.close(); mainHandler.post(() -> { stopForeground(Service.STOP_FOREGROUND_REMOVE); stopSelf(); }); }, "ApplicationHostStop").start();
    }
}
