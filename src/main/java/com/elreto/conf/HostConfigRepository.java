/*
 * Loads the main configuration file once into a shared DvrSettings store and caches the outcome in
 * state. load claims ownership of the store under its lock. If no file exists, load creates a
 * default one; otherwise it validates the file and commits its properties. Every failure goes
 * through reportError, which drops ownership and records an ERROR result. close clears the cached
 * result and ownership, so the next load runs again.
 */
package com.elreto.conf;

import android.content.Context;

import java.io.File;
import java.util.Properties;

import app.dvr.config.DvrSettings;

public final class HostConfigRepository implements AutoCloseable {

    public final DvrSettings store;
    public boolean loaded;
    public LoadResult state;

    public HostConfigRepository(Context context, File legacyText) {
        store = new DvrSettings(context, legacyText);
    }

    public synchronized boolean isLoaded() {
        return loaded;
    }

    @Override
    public synchronized void close() {
        loaded = false;
        state = null;
        synchronized (store) {
            store.isOwner = false;
        }
    }

    public synchronized LoadResult load() {
        // Any earlier result, ERROR included, is returned unchanged; only close clears it so that
        // load retries.
        if (state != null) {
            return state;
        }
        synchronized (store) {
            store.isOwner = true;
        }

        if (null == store.mConfigFile) {
            throw new IllegalStateException("内存配置快照没有磁盘文件");
        }
        File configFile = new File(store.mConfigFile);
        if (!configFile.exists()) {
            // The new default file counts only if it now exists as a readable, non-empty regular
            // file, and none of its properties are loaded into the store on this path.
            if (!store.createDefaultFile()) {
                return reportError("首次主配置创建失败: " + configFile);
            }
            if (!configFile.isFile() || !configFile.canRead() || configFile.length() == 0L) {
                return reportError("首次主配置创建失败: " + configFile);
            }
            loaded = true;
            return state = new LoadResult(LoadState.FIRST_INSTALL, "");
        }
        if (!configFile.isFile() || !configFile.canRead() || configFile.length() == 0L) {
            return reportError("主配置文件不可读或为空: " + configFile);
        }

        Properties properties = DvrSettings.loadProperties(configFile.getPath());
        boolean commitValid;
        // The ownership check, the validation and the commit share one hold of the store lock, so
        // no other thread taking that lock can come between them.
        synchronized (store) {
            if (!store.isOwner) {
                throw new IllegalStateException("当前进程不是配置文件 owner");
            }
            commitValid = DvrSettings.isValidConfig(properties);
            if (commitValid) {
                try {
                    store.load(properties);
                } catch (Throwable ignored) {
                    ignored.printStackTrace();
                    commitValid = false;
                }
            }
        }
        if (!commitValid) {
            return reportError("主配置文件内容无效: " + configFile);
        }
        loaded = true;
        return state = new LoadResult(LoadState.READY, "");
    }

    public LoadResult reportError(String message) {
        loaded = false;
        synchronized (store) {
            store.isOwner = false;
        }
        return state = new LoadResult(LoadState.ERROR, message);
    }

    public enum LoadState {
        READY,
        FIRST_INSTALL,
        ERROR
    }

    public static final class LoadResult {
        public final LoadState loadState;
        public final String message;

        public LoadResult(LoadState loadState, String message) {
            this.loadState = loadState;
            this.message = message;
        }

        /**
         * FIRST_INSTALL is usable as well, since a default file was written even though nothing
         * was read from it.
         */
        public boolean isUsable() {
            return loadState == LoadState.READY || loadState == LoadState.FIRST_INSTALL;
        }
    }
}
