package com.elreto.diplus.service;

import android.os.Handler;
import android.os.Looper;

import app.util.KeyMap;

import android.util.Log;

import app.util.AppUtils;

import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;

import java.io.File;

/**
 * The steering-wheel key capture: it loads the key map (KeyDownTask mode 1), turns the key
 * accessibility service (KDService) on after a delay and off again, and holds the state that
 * KDService reads for each key (a key armed for capture, the key being held).
 */
public final class KeyDownController {
    public static final String KEY_SERVICE = "com.elreto.diplus/com.elreto.diplus.service.KDService";

    public final MainService service;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean started;
    public volatile boolean enabled;
    public volatile boolean panorama;
    public volatile boolean running;
    public volatile boolean stopRequested;
    public volatile boolean launchRequested;
    /** The next key down is captured instead of handled. */
    public volatile boolean armed;
    public volatile int activeKey = -1;
    public volatile int lastKey = -1;
    public KeyMap keyMap;
    public File configFile;
    /** The key map changed here since it was last handed to the logic host. */
    public boolean dirty;

    public final Runnable startTask;

    public final Runnable stopTask = () -> stop(true);

    public KeyDownController(MainService service) {
        this.service = service;
        startTask = () -> {
            if (!stopRequested) {
                running = true;
                setKeyService(true);
            }
        };
    }

    /** Loads the key map and the preferences on a background thread, then starts when enabled. */
    public final void load() {
        SafeRunner.runQuietly(new KeyDownTask(this, 1));
    }

    public final void start(long delayMs) {
        stopRequested = false;
        handler.removeCallbacks(stopTask);
        handler.removeCallbacks(startTask);
        handler.postDelayed(startTask, delayMs);
    }

    /** KDService went away while key control runs (KDService.onDestroy clears stopRequested first): it is turned on again. */
    public final void scheduleStop(long delayMs) {
        handler.removeCallbacks(startTask);
        handler.removeCallbacks(stopTask);
        handler.postDelayed(startTask, delayMs);
    }

    public final void stop(boolean disableService) {
        stopRequested = true;
        handler.removeCallbacks(startTask);
        boolean wasRunning = running;
        running = false;
        armed = false;
        activeKey = -1;
        if (disableService && wasRunning) {
            setKeyService(false);
        }
    }

    /** Lists KDService in (or drops it from) the enabled accessibility services; applyServiceSetting switches ADB instead. */
    private void setKeyService(boolean on) {
        android.content.ContentResolver resolver = service.getContentResolver();
        SafeRunner.runQuietly(() -> {
            String list = android.provider.Settings.Secure.getString(resolver, "enabled_accessibility_services");
            java.util.LinkedHashSet<String> names = new java.util.LinkedHashSet<>(java.util.Arrays.asList((list == null ? "" : list).split(":")));
            names.remove("");
            if (on ? names.add(KEY_SERVICE) : names.remove(KEY_SERVICE)) {
                android.provider.Settings.Secure.putString(resolver, "enabled_accessibility_services", String.join(":", names));
            }
            if (on) {
                android.provider.Settings.Secure.putInt(resolver, "accessibility_enabled", 1);
            }
        });
    }

    /**
     * Hands a changed key map to the logic host, which keeps it as "keydowns" (KeyDownTask reads
     * it back from there at the next start); stays dirty while no host is bound or it refused.
     */
    public final synchronized void apply() {
        KeyMap map = keyMap;
        DiplusDataService remote = service.getRemote();
        if (!dirty || map == null || remote == null) {
            return;
        }
        try {
            if (remote.applySetting("keydowns", map.toString())) {
                dirty = false;
            }
        } catch (Throwable e) {
            if (AppUtils.wirelessAdbEnabled) {
                Log.i("diplus", "NoRet", e);
            }
        }
    }

    /** Forgets a capture in progress, e.g. after the key map was reloaded. */
    public final void refresh() {
        armed = false;
        activeKey = -1;
    }
}
