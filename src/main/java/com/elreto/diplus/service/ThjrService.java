/*
 * Bound service whose binder loads a signed plugin jar and calls into its classes. init copies the
 * jar into a private directory, checks its signature, builds a DexClassLoader, and swaps the
 * result into loadedPlugin, releasing the old one. im loads a class: HostPlugin types are created
 * once per class name, initialized with this service and cached; other classes go to scriptRunner.
 * Errors come back as an "error" string in a Bundle. The service monitor guards loadedPlugin, and
 * stopped stops new work; unbinding or destroying the service releases the plugin.
 */
package com.elreto.diplus.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.plugin.HostPlugin;

import dalvik.system.DexClassLoader;

import app.util.SecurityUtils;
import app.recorder.RecordDirs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class ThjrService extends Service {
    public final kotlinx.coroutines.w_2 scriptRunner = new kotlinx.coroutines.w_2();

    /**
     * This is volatile so getYuv can read it without the monitor.
     */
    public volatile boolean stopped;

    public LoadedPlugin loadedPlugin;

    @Override
    public void onDestroy() {
        // Set before taking the lock, so any binder call waiting on the monitor sees it and
        // returns early.
        stopped = true;
        synchronized (this) {
            if (loadedPlugin != null) {
                loadedPlugin.release();
                loadedPlugin = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LoaderBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        synchronized (this) {
            if (loadedPlugin != null) {
                loadedPlugin.release();
                loadedPlugin = null;
            }
        }
        // Returning false means onRebind is not called, and the plugin has just been released, so
        // a new client must call init again.
        return false;
    }

    public final class LoaderBinder extends IThjrLoader.Stub {
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Every transaction is checked before dispatch, and each method repeats the check.
            RecordDirs.verifyCallerSignature(ThjrService.this);
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public boolean init(String file) {
            RecordDirs.verifyCallerSignature(ThjrService.this);
            // The loading runs under this process's identity, which is restored in finally even
            // when loading throws.
            final long token = Binder.clearCallingIdentity();
            try {
                synchronized (ThjrService.this) {
                    if (stopped) return false;
                    // Loading runs under the monitor, so im waits during the copy and
                    // verification. The old plugin is released only after a new one loads, so a
                    // failed load keeps the old one.
                    LoadedPlugin loaded = loadPlugin(ThjrService.this, file);
                    if (loaded == null) return false;
                    LoadedPlugin old = loadedPlugin;
                    loadedPlugin = loaded;
                    if (old != null) old.release();
                }
            } finally {
                Binder.restoreCallingIdentity(token);
            }
            return true;
        }

        @Override
        public Bundle im(String className, String method, Bundle arg) {
            RecordDirs.verifyCallerSignature(ThjrService.this);
            final long token = Binder.clearCallingIdentity();
            try {
                // The monitor serializes all im calls with init and unbind, so the plugin cache is
                // never used concurrently from here.
                synchronized (ThjrService.this) {
                    if (stopped) {
                        Bundle b = new Bundle();
                        b.putString("error", "HOST_STOPPED");
                        return b;
                    }
                    LoadedPlugin loaded = loadedPlugin;
                    if (loaded == null) {
                        Bundle b = new Bundle();
                        b.putString("error", "PLUGIN_NOT_LOADED");
                        return b;
                    }
                    try {
                        // A missing class or any plugin exception reaches the catch below and
                        // returns the exception text as the error.
                        Class<?> c = loaded.loader.loadClass(className);
                        if (HostPlugin.class.isAssignableFrom(c)) {
                            // 宿主接口
                            HostPlugin p = loadedPlugin.plugins.get(className);
                            if (p == null) {
                                p = (HostPlugin) c.getDeclaredConstructor().newInstance();
                                // When initialization fails, the instance is released and not
                                // cached, so the next call retries with a fresh instance.
                                if (p.initialize(ThjrService.this, 1)) {
                                    loadedPlugin.plugins.put(className, p);
                                } else {
                                    p.release();
                                    Bundle b = new Bundle();
                                    b.putString("error", "PLUGIN_INIT_FAILED");
                                    return b;
                                }
                            }
                            // A null argument is replaced by an empty Bundle.
                            return p.invoke(method, arg != null ? arg : new Bundle());
                        }
                        return scriptRunner.c(loadedPlugin.loader, className, method,
                                arg != null ? arg : new Bundle());
                    } catch (Throwable t) {
                        // The argument variable is reused to hold the error result.
                        arg = new Bundle();
                        arg.putString("error", t.toString());
                        return arg;
                    }
                }
            } finally {
                Binder.restoreCallingIdentity(token);
            }
        }

        @Override
        public ParcelFileDescriptor getYuv() throws RemoteException {
            RecordDirs.verifyCallerSignature(ThjrService.this);
            final long token = Binder.clearCallingIdentity();
            try {
                // Runs without the monitor. It gives null when the service is stopped, when there
                // is no MainService instance, or when there is no remote host.
                if (stopped) return null;
                MainService m = MainService.instance;
                DiplusDataService s = m == null ? null : m.getRemoteHost();
                return s != null ? s.getYuv() : null;
            } finally {
                Binder.restoreCallingIdentity(token);
            }
        }
    }

    /**
     * 加载并校验插件
     */
    public static LoadedPlugin loadPlugin(ThjrService c, String path) {
        if (path != null) {
            File src = null, dst = null;
            try {
                // 从文件复制插件到私有目录
                src = new File(path);
                // Rejects empty files and files over 32 MiB (33554432 bytes) before copying.
                if (!src.isFile() || src.length() <= 0
                        || src.length() > (32L * 0x100000)) {
                    return null;
                }
                File dir = new File(c.getFilesDir(), "plugins");
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    return null;
                }
                // Each load gets a unique temporary name, so a new jar does not overwrite the one
                // an older loader still uses.
                dst = File.createTempFile("plugin-", ".jar", dir);
                // The countdown enforces the 32 MiB limit during the copy even if the source grew
                // after the length check; after 2048 full 16 KiB reads the budget is 0, and any
                // further byte fails.
                long i = 32L * 0x100000;
                byte[] b = new byte[16 << 10];
                try (var ins = new FileInputStream(src);
                     var outs = new FileOutputStream(dst)) {
                    // The already-open stream keeps writing after the file is marked read-only.
                    if (!dst.setReadOnly()) {
                        throw new IOException("插件文件无法设为只读");
                    }
                    int n;
                    while ((n = ins.read(b)) != -1) {
                        if ((i -= n) < 0) {
                            throw new IOException("插件过大");
                        }
                        outs.write(b, 0, n);
                    }
                    // Flushes the copy to disk before it is verified and loaded.
                    outs.getFD().sync();
                }
                // 验证签名
                if (!SecurityUtils.verifyPluginSignature(dst.getPath())) {
                    throw new SecurityException("插件内容签名无效");
                }
                // 加载类
                return new LoadedPlugin(dst, new DexClassLoader(dst.getPath(),
                        c.getCodeCacheDir().getPath(), null, c.getClassLoader()));
            } catch (Throwable t) {
                Log.w("SignedPlugin", "加载插件失败", t);
                if (dst != null) dst.delete();
            }
        }
        return null;
    }

    /**
     * 已加载的插件文件、类加载器及其实例
     */
    public static final class LoadedPlugin {
        public final File file;
        public final DexClassLoader loader;
        /**
         * Instances are cached by class name and released along with this plugin.
         */
        public final HashMap<String, HostPlugin> plugins = new HashMap<>();

        public LoadedPlugin(File file, DexClassLoader loader) {
            this.file = file;
            this.loader = loader;
        }

        /**
         * A failure in one plugin's release is logged and does not stop the rest; the jar is
         * deleted last. Callers here hold the service monitor.
         */
        public void release() {
            for (HostPlugin p : plugins.values()) {
                try {
                    p.release();
                } catch (Throwable t) {
                    Log.w("SignedPlugin", "释放插件失败", t);
                }
            }
            plugins.clear();
            file.delete();
        }
    }

}
