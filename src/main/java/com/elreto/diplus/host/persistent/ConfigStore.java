package com.elreto.diplus.host.persistent;

import android.util.AtomicFile;

import com.elreto.logic.automation.FisheyeAutomationConfig;

import config.ConfigHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.function.Consumer;

/**
 * The fisheye automation's config (fisheye_automation.json) and whether it acts: load reads the
 * file (the defaults when it is missing or unreadable), replace writes a new one, and each change
 * is told to the change callback. While active, a rule's open command goes to the command callback.
 */
public final class ConfigStore {
    public final AtomicFile file;
    public final ConfigHolder scheduler;
    public final Consumer<FisheyeAutomationConfig> changeCallback;
    public final Consumer<String> commandCallback;
    public FisheyeAutomationConfig config = FisheyeAutomationConfig.defaults();
    public boolean loaded;
    public boolean active;
    public final HashSet<Integer> signals = new HashSet<>();

    public ConfigStore(File file, ConfigHolder scheduler, Consumer<FisheyeAutomationConfig> changeCallback,
                       Consumer<String> commandCallback) {
        this.file = new AtomicFile(file);
        this.scheduler = scheduler;
        this.changeCallback = changeCallback;
        this.commandCallback = commandCallback;
    }

    public final void load() {
        FisheyeAutomationConfig parsed;
        try {
            parsed = FisheyeAutomationConfig.parse(new String(file.readFully(), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException error) {
            parsed = FisheyeAutomationConfig.defaults();
        }
        synchronized (this) {
            config = parsed;
            loaded = true;
        }
        changeCallback.accept(parsed);
    }

    /** Writes and takes a new config; false when the text does not parse or the write fails. */
    public final boolean replace(String json) {
        FisheyeAutomationConfig parsed;
        try {
            parsed = FisheyeAutomationConfig.parse(json);
        } catch (RuntimeException error) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = file.startWrite();
            out.write(parsed.toJson().getBytes(StandardCharsets.UTF_8));
            file.finishWrite(out);
        } catch (IOException error) {
            if (out != null) {
                file.failWrite(out);
            }
            return false;
        }
        synchronized (this) {
            config = parsed;
            loaded = true;
        }
        changeCallback.accept(parsed);
        return true;
    }

    public final synchronized void setActive(boolean active) {
        this.active = active;
    }

    /** Adds the signal ids the rules read, so the host subscribes to them. */
    public final synchronized void addSignals(HashSet ids) {
        ids.addAll(signals);
    }

    /** Sends a rule's command while the automation is active. */
    public final void runCommand(String command) {
        boolean act;
        synchronized (this) {
            act = active && loaded;
        }
        if (act && command != null && !command.isEmpty()) {
            commandCallback.accept(command);
        }
    }
}
