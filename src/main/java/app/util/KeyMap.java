/*
 * Keeps per-key command bindings, indexed by key code, parsed from properties text, and writes
 * changes back to a file. load parses the text, cancels any pending task, clears the bindings and
 * passes each entry to an ActionDispatcher. If there are no entries it installs defaults instead.
 * Each key has a lazily created pair of CommandCycle objects. Their setSource edits both the
 * parsed commands and the shared properties and marks the map dirty, which save and close act on.
 */
package app.util;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import config.ConfigHolder;
import app.dvr.config.DvrSettings;
import scheduling.Scheduler;

import com.elreto.diplus.safe.SpeechQueue;
import com.elreto.diplus.cmd.ActionDispatcher;
import com.elreto.diplus.service.KeyMapListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class KeyMap extends SparseArray<KeyMap.KeyBinding> implements AutoCloseable {

    /**
     * matches() needs the whole name, such as keydown_302 or keydown_302_double. Group 2 is
     * non-null only for the double-tap form.
     */
    public static final Pattern KEYDOWN_PATTERN = Pattern.compile("keydown_(\\d+)(_double)?");

    // 每个按键的双击/单击绑定，按需创建
    public static final class KeyBinding {
        public final CommandCycle doubleTap, singleTap;

        /**
         * Property keys come from keyDownName, so key code 302 gives keydown_302_double and
         * keydown_302. Both cycles use the owner's notifier as their filter.
         */
        public KeyBinding(int keyCode, KeyMap owner) {
            doubleTap =
                    new CommandCycle(
                            KeyDownSpec.keyDownName(keyCode, true), owner, owner.notifier);
            singleTap =
                    new CommandCycle(
                            KeyDownSpec.keyDownName(keyCode, false), owner, owner.notifier);
        }
    }

    public final Object lock;
    public final ConfigHolder config;
    /**
     * Null until load runs. setSource writes edited chains into it, and save and toString read it.
     */
    public Properties properties;
    public final File file;
    public final Function<Collection<String>, Boolean> notifier;
    public boolean dirty;
    /**
     * load and close cancel and clear it. save clears it without cancelling.
     */
    public Scheduler.CancellableTask pendingTask;

    public KeyMap(File configFile, ConfigHolder config, KeyMapListener notifier) {
        super();
        this.lock = new Object();
        this.file = configFile;
        this.config = config;
        this.notifier = notifier;
    }

    public final synchronized void load(String rawText) {
        Properties propertiesFile = new Properties();
        // Empty or whitespace-only text skips parsing, so the Properties stay empty and the
        // defaults are installed below.
        if (!rawText.codePoints().allMatch(Character::isWhitespace)) {
            try (StringReader reader = new StringReader(rawText)) {
                propertiesFile.load(reader);
            } catch (IOException exception) {
                throw new IllegalArgumentException("按键映射配置格式无效", exception);
            }
        }
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
        // Keys absent from the new text lose their bindings, and dirty is reset before the new
        // entries are applied.
        clear();
        this.properties = propertiesFile;
        dirty = false;
        if (propertiesFile.isEmpty()) {
            // loadDefaults ends with save, so empty text rewrites the file.
            loadDefaults();
        } else this.properties.forEach(new ActionDispatcher(this, 1));
    }

    public static KeyDownSpec parseKeyDown(String name) {
        Matcher matcher = KEYDOWN_PATTERN.matcher(name);
        if (!matcher.matches()) return null;
        KeyDownSpec keyDown = new KeyDownSpec();
        // A digit run beyond int range makes parseInt throw NumberFormatException instead of
        // returning null.
        keyDown.keyCode = Integer.parseInt(matcher.group(1));
        keyDown.doubleTap = matcher.group(2) != null;
        return keyDown;
    }

    public static final class KeyDownSpec {
        public int keyCode;
        public boolean doubleTap;

        public static String keyDownName(int keyCode, boolean isDoubleTap) {
            return "keydown_" + keyCode + (isDoubleTap ? "_double" : "");
        }

        @NonNull
        @Override
        public final String toString() {
            return keyDownName(keyCode, doubleTap);
        }
    }

    /**
     * Returns the stored binding or creates and stores one. SparseArray.append is fast when the
     * key is above every stored key and otherwise acts like put.
     */
    public final KeyBinding bindingFor(int keyCode) {
        KeyBinding binding = get(keyCode);
        if (binding == null) append(keyCode, binding = new KeyBinding(keyCode, this));
        return binding;
    }

    public final synchronized void save() {
        // Skips only when nothing changed and the file exists, so a clean map is still written
        // when the file is missing.
        if (!dirty && file.exists()) return;
        dirty = false;
        pendingTask = null;
        Properties props = this.properties;
        synchronized (lock) {
            DvrSettings.saveProperties(file.getPath(), props);
        }
    }

    @Override
    public final synchronized void close() {
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
        // A clean map is not written at close, even when the file is missing.
        if (dirty) save();
    }

    public static final class CommandCycle {
        public final KeyMap owner;
        public final String key;
        @NonNull public final ArrayList<Collection<String>> commands;
        @Nullable public final Function<Collection<String>, Boolean> filter;
        public String source;

        /**
         * Next position to use. It stays within commands while the list is non-empty, and
         * setSource resets it to 0.
         */
        public int index;

        public CommandCycle(
                @NonNull String key,
                @Nullable KeyMap owner,
                @Nullable Function<Collection<String>, Boolean> filter) {
            this.commands = new ArrayList<>();
            this.key = key;
            this.owner = owner;
            this.filter = filter;
        }

        /**
         * Takes the command at index and advances with wrap-around: with three commands and index
         * 2 it returns the third and sets index to 0. Returns true only when a command exists and
         * a non-null filter returns TRUE. The filter runs outside the lock.
         */
        public final boolean advance() {
            Collection<String> command;
            synchronized (commands) {
                if (commands.isEmpty()) {
                    command = null;
                } else {
                    command = commands.get(index);
                    index = index >= commands.size() - 1 ? 0 : index + 1;
                }
            }
            if (command != null && filter != null && Boolean.TRUE.equals(filter.apply(command)))
                return true;
            return false;
        }

        public final void setSource(@Nullable String commandChain) {
            if (commandChain == null) commandChain = "";
            boolean dirty;
            synchronized (commands) {
                // Only a cycle with an owner and a changed chain marks the map dirty. An unchanged
                // chain is still reparsed, and its index is reset.
                dirty = owner != null && !commandChain.equals(source);
                this.source = commandChain;
                commands.clear();
                index = 0;
                // Both / and # separate commands, and empty pieces are dropped, so a/b#c gives
                // three commands and a//b gives two.
                for (String command : commandChain.split("/|#")) {
                    if (!command.isEmpty()) commands.add(SpeechQueue.splitToList(command));
                }
            }
            if (dirty) {
                owner.dirty = true;
                owner.properties.put(key, commandChain);
            }
        }
    }

    /**
     * The fresh cycles have no source yet, so each call marks the map dirty and save writes the
     * file.
     */
    public final void loadDefaults() {
        bindingFor(302).singleTap.setSource("一键通风");
        bindingFor(303).singleTap.setSource("一键关窗");
        bindingFor(306).singleTap.setSource("迪加切方控");
        save();
    }

    @NonNull
    @Override
    public final String toString() {
        try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            // Properties.store to a stream writes ISO 8859-1 with escapes, so decoding it as UTF-8
            // keeps the text.
            properties.store(output, "");
            return output.toString("UTF-8");
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return "";
    }
}
