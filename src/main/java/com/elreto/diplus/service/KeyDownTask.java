/*
 * Starts or stops key-down handling on a KeyDownController: mode 0 calls stop(true) and then
 * clears the started flag so a later start can run, and any other mode starts. A start on an
 * already started controller does nothing. Otherwise it may rebuild the key map from
 * keydowns.conf, refreshed from the remote host when available, migrating default preferences or
 * loading defaults when nothing is found. It then reads the enable and panorama preferences.
 */
package com.elreto.diplus.service;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.cmd.ActionDispatcher;

import config.ConfigHolder;
import app.dvr.config.DvrSettings;
import app.util.KeyMap;
import app.util.SnapshotStore;
import app.display.BydCallTask;

import java.io.File;
import java.util.Properties;

public final class KeyDownTask implements SafeRunner.VoidTask {
    public final int mode;
    public final KeyDownController owner;

    public KeyDownTask(KeyDownController owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // 停止任务
                this.owner.stop(true);
                this.owner.started = false;
                return;
            default:
                // 开始任务
                KeyDownController owner = this.owner;
                if (!owner.started) {
                    // The flag is set before loading, so an exception further down leaves the
                    // controller marked as started until a stop task clears it.
                    owner.started = true;
                    // 加载按键控制
                    // The key map saves on this start's slow thread; the one of an earlier start has quit.
                    if (owner.keyMap == null || owner.keyMap.config.handler != owner.service.slowThread.handler) {
                        owner.configFile = new File(owner.service.getFilesDir(), "keydowns.conf");
                        String content = null;
                        DiplusDataService c = owner.service.getRemoteHost();
                        if (c != null) {
                            content = (String) SafeRunner.callOrDefault(new BydCallTask(c, 22), null);
                        }
                        // Remote content, when returned, replaces keydowns.conf on disk before
                        // loading; the existing file is used as is only when the remote host is
                        // absent or returns null.
                        if (content != null) {
                            SnapshotStore.writeFileAtomic(owner.configFile.getPath(), content);
                        }
                        // KeyMap实现
                        MainService host = owner.service;
                        File file = owner.configFile;
                        // The handler tied to this config is what the check above compares against
                        // on the next start.
                        ConfigHolder config = new ConfigHolder(host.slowThread.handler);
                        KeyMapListener listener = new KeyMapListener(owner.service, 0);
                        if (file == null) {
                            throw new IllegalArgumentException("按键映射文件不能为空");
                        }
                        KeyMap keyMap = new KeyMap(file, config, listener);
                        if (file.exists()) {
                            Properties properties;
                            synchronized (keyMap.lock) {
                                // Loading and the save below use the same key map lock, so reads
                                // and writes of the file do not interleave.
                                properties = DvrSettings.loadProperties(keyMap.file.getPath());
                            }
                            keyMap.properties = properties;
                        }
                        // Null means the file was missing or could not be loaded; preferences are
                        // copied and saved instead, and if that throws, whatever was copied is
                        // still used.
                        if (keyMap.properties == null) {
                            // 从默认偏好设置迁移
                            Properties properties = new Properties();
                            try {
                                host.getSharedPreferences(host.getPackageName() + "_preferences", 0).getAll()
                                        .forEach(new ActionDispatcher(properties, 2));
                                synchronized (keyMap.lock) {
                                    DvrSettings.saveProperties(keyMap.file.getPath(), properties);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            keyMap.properties = properties;
                        }
                        // An empty set, including a migration that copied nothing, loads the
                        // built-in defaults; otherwise each entry is passed to the key map through
                        // ActionDispatcher.
                        if (keyMap.properties.isEmpty()) {
                            keyMap.loadDefaults();
                        } else {
                            keyMap.properties.forEach(new ActionDispatcher(keyMap, 1));
                        }
                        // Built once per start of the agent; later runs skip loading and only
                        // reread the enable and panorama preferences.
                        owner.keyMap = keyMap;
                        owner.refresh();
                    }
                    // 设置按键控制
                    SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(owner.service);
                    owner.enabled = p.getBoolean("keydown_enable", false);
                    if (owner.enabled) {
                        // start is called only when enabled, but panorama is stored either way.
                        owner.start(5000L);
                    }
                    owner.panorama = p.getBoolean("keydown_panorama", false);
                }
        }
    }
}
