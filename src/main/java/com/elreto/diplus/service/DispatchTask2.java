/*
 * Bundles many small deferred actions into one class. The constructor stores a task id with a
 * target and a payload, and whichever of the three interface methods a caller invokes switches on
 * that id to cast both objects and do one piece of work. call() holds the tasks that return a
 * value; the largest applies a batch of ChangeSettingItem values to the service's settings and
 * passes the rest on to the main service. run() holds the void tasks: relaying data arrays and
 * errors to listeners, text-to-speech delivery, render forwarding, Bluetooth listing, and opening
 * or sharing videos. onPreferenceChange turns preference edits into setting items or saved UI
 * preferences. Some tasks create further instances: the settings batch queues id 4 for its
 * forwarded items, and id 24 hands its URI on to id 23.
 */
package com.elreto.diplus.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Size;
import android.view.TextureView;

import androidx.collection.ArrayMap;
import androidx.core.content.FileProvider;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.google.gson.reflect.TypeToken;
import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.safe.CellBalancer;
import com.elreto.diplus.safe.ControlListener;
import com.elreto.diplus.safe.DiplusBYDData;
import com.elreto.diplus.safe.EventHandler;
import com.elreto.diplus.safe.EventSink;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.safe.SecondaryListener;
import com.elreto.diplus.cmd.ActionDispatcher;
import com.elreto.diplus.common.GsonFactory;
import com.elreto.diplus.logic.client.VideoRepository;
import com.elreto.diplus.ui.common.MyGLSurfaceView;
import com.elreto.diplus.ui.modern.setting.ModernKeyControlsDialogFragment;
import com.elreto.diplus.ui.modern.video.VideoAdapter;
import com.elreto.diplus.ui.setting.AuthSettingFragment;
import com.elreto.diplus.ui.setting.KeyDownSettingFragment;
import com.elreto.diplus.ui.setting.SettingFragment;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import app.dvr.config.DeviceSettings;
import app.dvr.config.DvrSettings;
import app.dvr.config.BydDeviceFactory;
import app.http.server.CacheFileIndex;
import app.byd.BigDataSession;
import app.byd.BigDataSubscription;
import app.byd.DiagnosticSession;
import app.instrument.PacketBuilder;
import tasks.UiDispatchTask;
import app.theme.ModernPrefs;
import app.theme.SettingCommitter;
import app.util.DeviceFeatures;
import app.util.KeyMap;
import app.util.SystemUtil;

/**
 * One instance is one deferred action. The id only means something inside the method it was
 * written for. An id with no case in the method a caller invokes falls to that method's default
 * branch, which casts target and payload to the default's types and throws ClassCastException if
 * they differ.
 */
public final class DispatchTask2 implements SafeRunner.ResultTask, SafeRunner.VoidTask, Preference.OnPreferenceChangeListener {
    /**
     * Selects the branch in each switch. It is set once by the constructor and never changed, so
     * an instance always runs the same action.
     */
    public final int taskId;
    /**
     * The object acted on, such as a service, fragment, listener, adapter or list. Its real type
     * is fixed by taskId and only checked by the cast in the chosen branch.
     */
    public final Object target;
    /**
     * The argument for the action, such as a setting batch, a frame, a URI, a text or a listener
     * error. Like target, its type depends on taskId.
     */
    public final Object payload;

    /**
     * Called by the preference framework with the proposed value. Returning true lets the
     * framework store the value; returning false refuses the framework's own update. Ids 25 and 27
     * have their own branches, and every other id is handled as a SettingFragment whose payload is
     * the preference key.
     */
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        switch (this.taskId) {
            case 25: {
                AuthSettingFragment authSettingFragment = (AuthSettingFragment) this.target;
                ListPreference listPreference = (ListPreference) this.payload;
                // The value is set by hand before returning false, so the list still shows the
                // choice even though the framework's update is refused. applyAuthChange then runs
                // with the fragment's activity.
                listPreference.setValue((String) newValue);
                DeviceFeatures.applyAuthChange(authSettingFragment.activity);
                return false;
            }
            case 27: {
                KeyDownSettingFragment keyDownSettingFragment = (KeyDownSettingFragment) this.target;
                KeyMap.KeyDownSpec keyDownSpec = (KeyMap.KeyDownSpec) this.payload;
                NaviActivity activity = keyDownSettingFragment.activity;
                // The double-tap flag becomes a prefix on the chosen value. With doubleTap true
                // and newValue "3" the string is "1$3"; with doubleTap false it is "0$3".
                String concat = (keyDownSpec.doubleTap ? "1$" : "0$") + newValue;
                // The prefixed string and the spec's key code go to the activity as a one-element
                // batch. Returning true then lets the framework store the plain newValue without
                // the prefix.
                ChangeSettingItem item = new ChangeSettingItem(6, 0, keyDownSpec.keyCode, concat);
                activity.applySettings(new ChangeSettingItem[]{item});
                return true;
            }
            default: {
                SettingFragment settingFragment = (SettingFragment) this.target;
                String str3 = (String) this.payload;
                // String.valueOf turns a null value into the text "null". None of the branches
                // below accept that text, so each maps it to its fallback value.
                String valueOf = String.valueOf(newValue);
                if ("start_ui_mode".equals(str3)) {
                    Context requireContext = settingFragment.requireContext();
                    // Any value other than "modern" is saved as "classic", so the stored mode is
                    // always one of those two strings. For example, "modern" stays "modern" and
                    // "Modern" becomes "classic".
                    String str4 = "modern".equals(valueOf) ? "modern" : "classic";
                    ModernPrefs.save(requireContext, "start_ui_mode", str4);
                    // The saved value is then applied through a SettingCommitter. Its second
                    // argument differs per key: 2 here, 1 for the start page and 0 for the theme.
                    ModernPrefs.apply(requireContext, new SettingCommitter(str4, 2));
                } else {
                    // Any key that is neither start_ui_mode nor modern_start_page lands in the
                    // theme branch. An unexpected key is therefore still saved under
                    // modern_ui_theme.
                    boolean isStartPage = "modern_start_page".equals(str3);
                    Context requireContext2 = settingFragment.requireContext();
                    if (isStartPage) {
                        // Only "usage" is kept as is; every other value, including "null", becomes
                        // "video".
                        String str5 = "usage".equals(valueOf) ? "usage" : "video";
                        ModernPrefs.save(requireContext2, "modern_start_page", str5);
                        ModernPrefs.apply(requireContext2, new SettingCommitter(str5, 1));
                    } else {
                        // The theme text goes through ModernPrefs.normalizeTheme first, and the
                        // normalized form is both saved and applied.
                        String theme = ModernPrefs.normalizeTheme(valueOf);
                        ModernPrefs.save(requireContext2, "modern_ui_theme", theme);
                        ModernPrefs.apply(requireContext2, new SettingCommitter(theme, 0));
                    }
                }
                return true;
            }
        }
    }

    /**
     * Runs the tasks that return a value. Id 0 applies a settings batch and returns the settings
     * text, 17 parses JSON into a map, 19 parses custom key actions and 20 formats a card. Any
     * other id is the auth toggle in the default branch. A RemoteException from a remote call
     * leaves through the throws clause.
     */
    @Override
    public final Object call() throws RemoteException {
        switch (this.taskId) {
            case 0: {
                P2000Service p2000Service = (P2000Service) this.target;
                ChangeSettingItem[] changeSettingItemArr = (ChangeSettingItem[]) this.payload;
                // DeviceFeatures.filterItems splits the batch. With true it yields the items this
                // service applies; with false it yields the items passed on to the main service.
                // Only the first list is examined by the pattern checks and the apply loop below.
                ChangeSettingItem[] localItems = DeviceFeatures.filterItems(changeSettingItemArr, true);
                ChangeSettingItem[] remoteItems = DeviceFeatures.filterItems(changeSettingItemArr, false);
                DiplusBYDData diplusBYDData = p2000Service.bydData;
                // ping is read once, before any item is applied. It is null when the service holds
                // no DiplusBYDData, which later makes key -1 skip its device-id step.
                String ping = diplusBYDData == null ? null : diplusBYDData.ping;

                // Exactly one type-2 item and one type-9 item, nothing else
                int primaryCount = 0;
                boolean hasType2 = false;
                boolean hasType9 = false;
                boolean otherPrimary = false;
                // Null entries are skipped and not counted, so [type 2, null, type 9] still forms
                // the pair. The first item of any other type sets otherPrimary and stops the scan,
                // because one stray item already rules the pair out.
                for (ChangeSettingItem item : localItems) {
                    if (item == null) {
                        continue;
                    }
                    primaryCount++;
                    if (item.type == 2) {
                        hasType2 = true;
                    } else if (item.type == 9) {
                        hasType9 = true;
                    } else {
                        otherPrimary = true;
                        break;
                    }
                }
                // Worked case: [type 2 flags 1, type 9 flags 3] gives primaryCount 2 with both
                // flags seen, so primaryPair is true. Adding any third non-null item makes it
                // false. Two type 2 items also fail, because hasType9 stays false.
                boolean primaryPair = !otherPrimary && primaryCount == 2 && hasType2 && hasType9;

                // Exactly the type-11 options 114 and 115, nothing else
                int secondaryCount = 0;
                boolean hasOption114 = false;
                boolean hasOption115 = false;
                boolean otherSecondary = false;
                // The same list is scanned again against the second pattern. Both patterns need
                // exactly two items with no other kinds, so a batch can match at most one of them.
                for (ChangeSettingItem item : localItems) {
                    if (item == null) {
                        continue;
                    }
                    secondaryCount++;
                    if (item.type == 11 && item.key == 114) {
                        hasOption114 = true;
                    } else if (item.type == 11 && item.key == 115) {
                        hasOption115 = true;
                    } else {
                        otherSecondary = true;
                        break;
                    }
                }
                // Worked case: [type 11 key 114 flags 1, type 11 key 115 flags 500] makes
                // secondaryPair true. A type 11 item with key 114 alongside a type 2 item does
                // not.
                boolean secondaryPair = !otherSecondary && secondaryCount == 2 && hasOption114 && hasOption115;

                // changed is set on one of three paths: the one-time primary pair, the general
                // per-item loop, or the one-time secondary pair. It decides whether
                // notifySettingsChanged runs after the batch.
                boolean changed;
                if (primaryPair) {
                    // This check is made without the lock, so a repeated pair returns quickly. The
                    // deciding check is repeated inside the synchronized block below.
                    if (p2000Service.settings.primaryPairInitialized) {
                        changed = false;
                    } else {
                        Boolean enabled = null;
                        Integer level = null;
                        // Type 2 supplies enabled, where flags 1 means true and any other number
                        // means false. Type 9 supplies the level unchanged. For [type 2 flags 1,
                        // type 9 flags 3] this gives enabled true and level 3.
                        for (ChangeSettingItem item : localItems) {
                            if (item != null) {
                                if (item.type == 2) {
                                    enabled = item.flags == 1;
                                } else if (item.type == 9) {
                                    level = item.flags;
                                }
                            }
                        }
                        if (enabled == null || level == null) {
                            changed = false;
                        } else {
                            DeviceSettings settings = p2000Service.settings;
                            boolean enabledValue = enabled;
                            int levelValue = level;
                            // The pair is applied only once
                            synchronized (settings) {
                                // Checking again inside the lock means two batches that both
                                // passed the unlocked check still apply the pair only once. The
                                // second one sees the flag already set and reports no change.
                                if (settings.primaryPairInitialized) {
                                    changed = false;
                                } else {
                                    settings.setReverseOpenWindow(enabledValue);
                                    settings.setResumeWindowMode(levelValue);
                                    // The flag and dirty are set under the same lock as the two
                                    // setters. Later pair batches are therefore ignored only after
                                    // both values were written.
                                    settings.primaryPairInitialized = true;
                                    settings.dirty = true;
                                    changed = true;
                                }
                            }
                        }
                    }
                } else if (!secondaryPair) {
                    DvrSettings settings = p2000Service.settings;
                    changed = false;
                    for (ChangeSettingItem item : localItems) {
                        // applied stays false for null items and for type 11 key 107, which are
                        // skipped. Otherwise it is set true before the type checks and cleared
                        // only for an unknown key or for a type other than 2, 9 or 11.
                        boolean applied = false;
                        if (item != null && !(item.type == 11 && item.key == 107)) {
                            // flags carries the numeric value and the value field carries the
                            // text. Each key reads one of the two, and boolean keys treat 1 as
                            // true and every other number as false.
                            int value = item.flags;
                            applied = true;
                            // Types 2 and 9 reach the same setters as type 11 keys 108 and 109
                            // below, so either form changes the same two settings.
                            if (item.type == 2) {
                                settings.setReverseOpenWindow(value == 1);
                            } else if (item.type == 9) {
                                settings.setResumeWindowMode(value);
                            } else if (item.type == 11) {
                                String text = item.value;
                                switch (item.key) {
                                    case -2:
                                        // Key -2 hands the whole text (the picked video size) to
                                        // setResolution, to be saved. It counts as applied whatever
                                        // that call does.
                                        settings.setResolution(text);
                                        settings.dirty = true;
                                        break;
                                    // Key -1 replaces mapSizes with a new empty map, marks dirty,
                                    // and calls a.z when changeListeners is non-null. It then
                                    // calls ensureDefaultSizes and, when the service has a
                                    // non-blank ping, derives several identity fields from that
                                    // ping.
                                    case -1: {
                                        HashMap<Integer, List<Size>> map = new HashMap<>();
                                        if (settings.mapSizes != map) {
                                            settings.mapSizes = map;
                                            settings.dirty = true;
                                            ArrayList<ChangeSettingItem> pending = settings.changeListeners;
                                            if (pending != null) {
                                                android.support.v4.media.a.z(11, -1, 0, null, pending);
                                            }
                                        }
                                        settings.ensureDefaultSizes();
                                        // A null or whitespace-only ping skips the whole block,
                                        // leaving the device id, plate fields, mileage and auto
                                        // model untouched.
                                        if (ping != null) {
                                            boolean blank = true;
                                            // The blank check walks by code point, so a surrogate
                                            // pair counts as one character. The first
                                            // non-whitespace code point ends the scan.
                                            for (int index = 0; index < ping.length(); ) {
                                                int codePoint = ping.codePointAt(index);
                                                if (!Character.isWhitespace(codePoint)) {
                                                    blank = false;
                                                    break;
                                                }
                                                index += Character.charCount(codePoint);
                                            }
                                            if (!blank) {
                                                try {
                                                    Context context = settings.context;
                                                    // Worked case: ping "AB1234567" gives the last seven
                                                    // characters, "1234567". A ping shorter than seven
                                                    // makes substring throw; the exception is swallowed,
                                                    // so the fallback "1111111" is used instead.
                                                    String suffix = "1111111";
                                                    try {
                                                        suffix = ping.substring(ping.length() - 7);
                                                    } catch (Throwable ignored) {
                                                    }
                                                    settings.setCDeviceId(suffix);
                                                    // The plate name drops the first character of the
                                                    // suffix, so "1234567" becomes "234567". The suffix
                                                    // always has exactly seven characters at this point,
                                                    // so this substring cannot fail.
                                                    settings.setPlateName(suffix.substring(1));
                                                    settings.loadPhoneNumber();
                                                    settings.setPlateColor(94);
                                                    // The factory task runs through
                                                    // SafeRunner.callOrDefault with 0 as the default
                                                    // argument. The Integer it returns is widened to
                                                    // double and stored in mileage only when it differs,
                                                    // so an unchanged reading leaves dirty alone.
                                                    double probed = ((Integer) SafeRunner.callOrDefault(new BydDeviceFactory(context, 0), 0)).intValue();
                                                    if (settings.mileage != probed) {
                                                        settings.mileage = probed;
                                                        settings.dirty = true;
                                                    }
                                                    // The auto model becomes 2 when every step above
                                                    // completes and 1 when any of them throws. The
                                                    // exception is printed and not rethrown, so the rest
                                                    // of the batch still runs.
                                                    settings.setAutoModel(2);
                                                } catch (Throwable e) {
                                                    e.printStackTrace();
                                                    settings.setAutoModel(1);
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    // The direct-field keys 0, 1, 3, 4, 5, 6, 12, 13, 16, 17, 19,
                                    // 20, 27, 29 and 51 share one pattern. Each compares the new
                                    // value with the stored one, and only on a difference assigns
                                    // it, sets dirty and, if changeListeners is non-null, calls
                                    // a.z. Number keys pass the value with null text; text keys
                                    // pass 0 with the text. TextUtils.equals treats two nulls as
                                    // equal.
                                    case 0:
                                        if (!TextUtils.equals(settings.server, text)) {
                                            settings.server = text;
                                            settings.dirty = true;
                                            ArrayList<ChangeSettingItem> pending = settings.changeListeners;
                                            if (pending != null) {
                                                android.support.v4.media.a.z(11, 0, 0, text, pending);
                                            }
                                        }
                                        break;
                                    // Example: with port stored as 8080, an item with flags 8080
                                    // changes nothing. An item with flags 9000 stores 9000, sets
                                    // dirty and calls a.z with key 1 and value 9000.
                                    case 1:
                                        if (settings.port != value) {
                                            settings.port = value;
                                            settings.dirty = true;
                                            ArrayList<ChangeSettingItem> pending = settings.changeListeners;
                                            if (pending != null) {
                                                android.support.v4.media.a.z(11, 1, value, null, pending);
                                            }
                                        }
                                        break;
                                    // Keys handled by a named setter, such as 2, 7, 8 and 9 here,
                                    // leave any comparison and dirty marking to that setter. The
                                    // item still counts as applied whatever the setter does.
                                    case 2:
                                        settings.setAuthorityId(text);
                                        break;
                                    case 3:
                                        if (settings.provinceId != value) {
                                            settings.provinceId = value;
                                            settings.dirty = true;
                                            ArrayList<ChangeSettingItem> pending = settings.changeListeners;
                                            if (pending != null) {
                                                android.support.v4.media.a.z(11, 3, value, null, pending);
                                            }
                                        }
                                        break;
                                    case 4:
                                        if (settings.cityId != value) {
                                            settings.cityId = value;
                                            settings.dirty = true;
                                            ArrayList<ChangeSettingItem> pending = settings.changeListeners;
                                            if (pending != null) {
                                                android.support.v4.media.a.z(11, 4, value, null, pending);
                                            }
                                        }
                                        break;
                                    case 5:
                                        if (!TextUtils.equals(settings.makerId, text)) {
                                            settings.makerId = text;
                                            settings.dirty = true;
                                            ArrayList<ChangeSettingItem> pending = settings.changeListeners;
                                            if (pending != null) {
                                                android.support.v4.media.a.z(11, 5, 0, text, pending);
                                            }
                                        }
                                        break;
                                    case 6:
                                        if (!TextUtils.equals(settings.cDeviceType, text)) {
                                            settings.cDeviceType = text;
                                            settings.dirty = true;
                                            ArrayList<ChangeSettingItem> pending = settings.changeListeners;
                                            if (pending != null) {
                                                android.support.v4.media.a.z(11, 6, 0, text, pending);
                                            }
                                        }
                                        break;
                                    case 7:
                                        settings.setCDeviceId(text);
                                        break;
                                    case 8:
                                        settings.setPlateColor(value);
                                        break;
                                    case 9:
                                        settings.setPlateName(text);
                                        break;
                                    case 10:
                                        settings.setSim(text);
                                        break;
                                    case 11:
                                        settings.setRegistered(value == 1);
                                        break;
                                    case 12:
                                        if (settings.heartSec != value) {
                                            settings.heartSec = value;
                                            settings.dirty = true;
                                            ArrayList<ChangeSettingItem> pending = settings.changeListeners;
                                            if (pending != null) {
                                                android.support.v4.media.a.z(11, 12, value, null, pending);
                                            }
                                        }
                                        break;
                                    case 13:
                                        if (settings.gpsInterval != value) {
                                            settings.gpsInterval = value;
                                            settings.dirty = true;
                                            ArrayList<ChangeSettingItem> pending = settings.changeListeners;
                                            if (pending != null) {
                                                android.support.v4.media.a.z(11, 13, value, null, pending);
                                            }
                                        }
                                        break;
                                    case 14:
                                        settings.setPowerBoot(value == 1);
                                        break;
                                    case 15:
                                        settings.setEnableSentry(value == 1);
                                        break;
                                    case 16: {
                                        // Booleans are compared after converting flags. With
                                        // canNetWkPoint already true, flags 1 and flags 2 both
                                        // mean true and cause no change, while flags 0 stores
                                        // false.
                                        boolean enabled = value == 1;
                                        if (settings.canNetWkPoint != enabled) {
                                            settings.canNetWkPoint = enabled;
                                            settings.dirty = true;
                                            ArrayList<ChangeSettingItem> pending = settings.changeListeners;
                                            if (pending != null) {
                                                android.support.v4.media.a.z(11, 16, enabled ? 1 : 0, null, pending);
                                            }
                                        }
                                        break;
                                    }
                                    case 17: {
                                        boolean enabled = value == 1;
                                        if (settings.canJZPoint != enabled) {
                                            settings.canJZPoint = enabled;
                                            settings.dirty = true;
                                            ArrayList<ChangeSettingItem> pending = settings.changeListeners;
                                            if (pending != null) {
                                                android.support.v4.media.a.z(11, 17, enabled ? 1 : 0, null, pending);
                                            }
                                        }
                                        break;
                                    }
                                    case 19:
                                        if (!TextUtils.equals(settings.voiceName, text)) {
                                            settings.voiceName = text;
                                            settings.dirty = true;
                                            ArrayList<ChangeSettingItem> pending = settings.changeListeners;
                                            if (pending != null) {
                                                android.support.v4.media.a.z(11, 19, 0, text, pending);
                                            }
                                        }
                                        break;
                                    case 20:
                                        if (!TextUtils.equals(settings.ttsModel, text)) {
                                            settings.ttsModel = text;
                                            settings.dirty = true;
                                            ArrayList<ChangeSettingItem> pending = settings.changeListeners;
                                            if (pending != null) {
                                                android.support.v4.media.a.z(11, 20, 0, text, pending);
                                            }
                                        }
                                        break;
                                    case 21:
                                        settings.setTtsEngine(text);
                                        break;
                                    case 22:
                                        settings.setTtsPs14(value == 1);
                                        break;
                                    case 23:
                                        settings.setFps(value);
                                        break;
                                    // Float.parseFloat throws on null or malformed text. The
                                    // exception leaves call(), so later items in the batch are not
                                    // applied and neither notify nor dispatch runs, although
                                    // earlier items have already changed the settings.
                                    case 24:
                                        settings.setCBitrate(Float.parseFloat(text));
                                        break;
                                    case 25:
                                        settings.setPFps(value);
                                        break;
                                    case 26:
                                        settings.setPBitrate(Float.parseFloat(text));
                                        break;
                                    case 27:
                                        if (settings.cIFrameInterval != value) {
                                            settings.cIFrameInterval = value;
                                            settings.dirty = true;
                                            ArrayList<ChangeSettingItem> pending = settings.changeListeners;
                                            if (pending != null) {
                                                android.support.v4.media.a.z(11, 27, value, null, pending);
                                            }
                                        }
                                        break;
                                    case 28:
                                        settings.setCAvCodeType(value);
                                        break;
                                    case 29:
                                        if (settings.cCameraType != value) {
                                            settings.cCameraType = value;
                                            settings.dirty = true;
                                            ArrayList<ChangeSettingItem> pending = settings.changeListeners;
                                            if (pending != null) {
                                                android.support.v4.media.a.z(11, 29, value, null, pending);
                                            }
                                        }
                                        break;
                                    case 30:
                                        settings.setCodecAb(value);
                                        break;
                                    case 31:
                                        settings.setStallWakeUpMcu(value);
                                        break;
                                    case 32:
                                        settings.setStallSleep(value);
                                        break;
                                    case 33:
                                        settings.setSentryAccuracyLevel(value);
                                        break;
                                    case 34:
                                        settings.setSentryFps(value);
                                        break;
                                    case 35:
                                        settings.setSentryBackSec(value);
                                        break;
                                    case 36:
                                        settings.setSentryDelaySec(value);
                                        break;
                                    case 37:
                                        settings.setSentryAuth(text);
                                        break;
                                    case 38:
                                        settings.setSentryStartCmd(text);
                                        break;
                                    case 39:
                                        settings.setSentryStartedCmd(text);
                                        break;
                                    case 40:
                                        settings.setSentryStopCmd(text);
                                        break;
                                    case 41:
                                        settings.setSentryCloseScreenCmd(text);
                                        break;
                                    // Like keys 24 and 26, the keys parsed with Double.parseDouble
                                    // (44 to 46, 96, 97, 99 and 100) throw out of call() on null
                                    // or malformed text.
                                    case 44:
                                        settings.setSentryKeepGb(Double.parseDouble(text));
                                        break;
                                    case 45:
                                        settings.setCdrKeepGb(Double.parseDouble(text));
                                        break;
                                    case 46:
                                        settings.setSentryFileMb(Double.parseDouble(text));
                                        break;
                                    case 47:
                                        settings.setSentryTts(value == 1);
                                        break;
                                    case 48:
                                        settings.setEnableTrigger(value == 1);
                                        break;
                                    case 49:
                                        settings.setBootCmd(text);
                                        break;
                                    case 50:
                                        settings.setAutoModel(value);
                                        break;
                                    case 51:
                                        if (settings.option51 != value) {
                                            settings.option51 = value;
                                            settings.dirty = true;
                                            ArrayList<ChangeSettingItem> pending = settings.changeListeners;
                                            if (pending != null) {
                                                android.support.v4.media.a.z(11, 51, value, null, pending);
                                            }
                                        }
                                        break;
                                    case 52:
                                        settings.setAutoBydCodec(value == 1);
                                        break;
                                    case 53:
                                        settings.setRearCdr(value == 1);
                                        break;
                                    case 54:
                                        settings.setGop5(value == 1);
                                        break;
                                    case 55:
                                        settings.setStallUsb(value);
                                        break;
                                    case 56:
                                        settings.setPanoramaCdrMode(value);
                                        break;
                                    case 57:
                                        settings.setCdrAudio(value == 1);
                                        break;
                                    case 58:
                                        settings.setPanoramaRecord(value == 1);
                                        break;
                                    case 59:
                                        settings.setStallSentryN(value);
                                        break;
                                    case 61:
                                        settings.setEnableStallLog(value == 1);
                                        break;
                                    case 62:
                                        settings.setEnableRdd(value == 1);
                                        break;
                                    case 63:
                                        settings.setLogcat(value == 1);
                                        break;
                                    case 64:
                                        settings.setDebugMode(value);
                                        break;
                                    case 65:
                                        settings.setEnableSphere(value == 1);
                                        break;
                                    case 66:
                                        settings.setPressingXiaodi(value == 1);
                                        break;
                                    case 67:
                                        settings.setPressingAutovoice1(value == 1);
                                        break;
                                    case 68:
                                        settings.setWatermarkCdr(value == 1);
                                        break;
                                    case 69:
                                        settings.setWatermarkRear(value == 1);
                                        break;
                                    case 70:
                                        settings.setEnableAi(value == 1);
                                        break;
                                    case 71:
                                        settings.setAutoSAdb(value == 1);
                                        break;
                                    case 72:
                                        settings.setStallSentryAiArea(value);
                                        break;
                                    case 73:
                                        settings.setApiAuthorization(text);
                                        break;
                                    case 74:
                                        settings.setYm(value);
                                        break;
                                    case 75:
                                        settings.setUsbAon(value == 1);
                                        break;
                                    case 76:
                                        settings.setSentryAudio(value == 1);
                                        break;
                                    case 77:
                                        settings.setTriggerLog(value == 1);
                                        break;
                                    case 78:
                                        settings.setCarDistance(value);
                                        break;
                                    case 79:
                                        settings.setAiAlarmVal(value);
                                        break;
                                    case 80:
                                        settings.setAlarmGyro(value);
                                        break;
                                    case 81:
                                        settings.setAlarmGSensor(value);
                                        break;
                                    case 82:
                                        settings.setBeltDeputy(value == 1);
                                        break;
                                    case 83:
                                        settings.setExitAfterUninstall(value == 1);
                                        break;
                                    case 84:
                                        settings.setDipStream(value == 1);
                                        break;
                                    case 85:
                                        settings.setAlarmGyroMax(value);
                                        break;
                                    case 86:
                                        settings.setAlarmGSensorMax(value);
                                        break;
                                    case 87:
                                        settings.setPanoramaResolution(value);
                                        break;
                                    case 88:
                                        settings.setLowVoltage(value);
                                        break;
                                    case 89:
                                        settings.setEnableGonc(value == 1);
                                        break;
                                    case 90:
                                        settings.setGoncKey(text);
                                        break;
                                    case 91:
                                        settings.setTimeLapseResolution(value);
                                        break;
                                    case 92:
                                        settings.setAutoReqUsb(value == 1);
                                        break;
                                    case 93:
                                        settings.setBluetooth(text);
                                        break;
                                    case 94:
                                        settings.setCdrStoragePriority(text);
                                        break;
                                    case 95:
                                        settings.setStallSentryStoragePriority(text);
                                        break;
                                    // Keys 96 and 97 follow the compare-and-mark pattern but add a
                                    // new ChangeSettingItem(key, parsed) to changeListeners
                                    // directly instead of calling a.z. Comparison is on the parsed
                                    // double, so "2" and "2.0" count as the same value.
                                    case 96: {
                                        double parsed = Double.parseDouble(text);
                                        if (settings.sentryMaxFolderGb != parsed) {
                                            settings.sentryMaxFolderGb = parsed;
                                            settings.dirty = true;
                                            ArrayList<ChangeSettingItem> pending = settings.changeListeners;
                                            if (pending != null) {
                                                pending.add(new ChangeSettingItem(96, parsed));
                                            }
                                        }
                                        break;
                                    }
                                    case 97: {
                                        double parsed = Double.parseDouble(text);
                                        if (settings.cdrMaxFolderGb != parsed) {
                                            settings.cdrMaxFolderGb = parsed;
                                            settings.dirty = true;
                                            ArrayList<ChangeSettingItem> pending = settings.changeListeners;
                                            if (pending != null) {
                                                pending.add(new ChangeSettingItem(97, parsed));
                                            }
                                        }
                                        break;
                                    }
                                    case 98:
                                        settings.setCdrPlayerMode(value);
                                        break;
                                    case 99:
                                        settings.setUsbKeepGb(Double.parseDouble(text));
                                        break;
                                    case 100:
                                        settings.setUsbMaxFolderGb(Double.parseDouble(text));
                                        break;
                                    case 101:
                                        settings.setHdFisheyePreview(value == 1);
                                        break;
                                    case 102:
                                        settings.setCdrSplitSec(value);
                                        break;
                                    case 103:
                                        settings.setSentryLowBattery(value);
                                        break;
                                    case 104:
                                        settings.setGoncCompatMode(value == 1);
                                        break;
                                    case 105:
                                        settings.setCameraFanoutRenderMode(value);
                                        break;
                                    case 106:
                                        settings.setSentryMotionAlarm(value == 1);
                                        break;
                                    // Keys 108 and 109 share setters with item types 2 and 9, but
                                    // only the type 2 and 9 form can make up the one-time primary
                                    // pair.
                                    case 108:
                                        settings.setReverseOpenWindow(value == 1);
                                        break;
                                    case 109:
                                        settings.setResumeWindowMode(value);
                                        break;
                                    case 110:
                                        settings.setStartUiMode(text);
                                        break;
                                    case 111:
                                        settings.setModernStartPage(text);
                                        break;
                                    case 112:
                                        settings.setModernUiTheme(text);
                                        break;
                                    case 113:
                                        settings.setModernDisplayMode(text);
                                        break;
                                    // Keys 114 and 115 sent alone, or together with other items,
                                    // land here and are applied every time. Only a batch of
                                    // exactly those two goes through the one-time secondary path
                                    // instead.
                                    case 114:
                                        settings.setAutoDisableAutomaticEmergency(value == 1);
                                        break;
                                    case 115:
                                        settings.setXiaodiCommandDelayMillis(value);
                                        break;
                                    case 116:
                                        settings.setRecordGpsTrack(value == 1);
                                        break;
                                    case 117:
                                        settings.setExternalAudioPlaybackMode(value);
                                        break;
                                    case 118:
                                        settings.setFisheyeKeepAlive(value == 1);
                                        break;
                                    case 119:
                                        settings.setInstrumentProjection(text);
                                        break;
                                    // Keys without a case, such as 18, 42, 43 and 60, reach this
                                    // default and do not count as applied. Type 11 key 107 never
                                    // gets this far, because it is skipped before the type checks.
                                    default:
                                        applied = false;
                                        break;
                                }
                            } else {
                                // Any item type other than 2, 9 or 11 is ignored and does not
                                // count as applied.
                                applied = false;
                            }
                        }
                        // OR-ing keeps changed true once any item has been applied. For the batch
                        // [type 11 key 0, type 5 key 0], the first item alone makes it true.
                        changed |= applied;
                    }
                } else if (p2000Service.settings.secondaryPairInitialized) {
                    // A later batch of exactly 114 and 115 is ignored entirely: no setter runs and
                    // changed stays false, though the items still go to dispatchSettingItems.
                    changed = false;
                } else {
                    // This path mirrors the primary pair. Key 114 gives the boolean (flags 1 means
                    // true), key 115 gives the number, and the locked re-check below applies them
                    // at most once per settings object.
                    Integer level = null;
                    Boolean enabled = null;
                    for (ChangeSettingItem item : localItems) {
                        if (item != null && item.type == 11) {
                            if (item.key == 114) {
                                enabled = item.flags == 1;
                            } else if (item.key == 115) {
                                level = item.flags;
                            }
                        }
                    }
                    if (enabled == null || level == null) {
                        changed = false;
                    } else {
                        DeviceSettings settings = p2000Service.settings;
                        boolean enabledValue = enabled;
                        int levelValue = level;
                        // The pair is applied only once
                        synchronized (settings) {
                            if (settings.secondaryPairInitialized) {
                                changed = false;
                            } else {
                                settings.setAutoDisableAutomaticEmergency(enabledValue);
                                settings.setXiaodiCommandDelayMillis(levelValue);
                                settings.secondaryPairInitialized = true;
                                settings.dirty = true;
                                changed = true;
                            }
                        }
                    }
                }
                // Notification happens before dispatchSettingItems and only when changed is true.
                // Dispatch runs for every batch that got this far without an exception, including
                // pairs that were already applied.
                if (changed) {
                    p2000Service.notifySettingsChanged();
                }
                p2000Service.dispatchSettingItems(localItems);
                // Forwarded items are handed off as task 4, which run() passes to
                // IMainService.changeSettings. They are dropped when the list is empty or when
                // getMainService returns null.
                if (remoteItems.length != 0) {
                    IMainService mainService = p2000Service.getMainService();
                    if (mainService != null) {
                        SafeRunner.runQuietly(new DispatchTask2(4, mainService, remoteItems));
                    }
                }
                // The result is the string form of the settings after this batch, whether or not
                // anything changed.
                return p2000Service.settings.toString();
            }
            case 17: {
                // target is the JSON text and payload is a Gson TypeToken whose type drives the
                // parse. The result is cast to ArrayMap, so the token's type must produce one.
                ArrayMap arrayMap = (ArrayMap) GsonFactory.getInstance().fromJson((String) this.target, ((TypeToken) this.payload).getType());
                // A null parse result is replaced by an empty map, so callers never receive null
                // from this task.
                return arrayMap == null ? new ArrayMap<>() : arrayMap;
            }
            case 19:
                // Parsing is delegated to the fragment class's static helper, which receives the
                // fragment and the payload text.
                return ModernKeyControlsDialogFragment.parseCustomActions((ModernKeyControlsDialogFragment) this.target, (String) this.payload);
            case 20: {
                IMainService iMainService = (IMainService) this.target;
                SystemUtil.MountInfo mountInfo = (SystemUtil.MountInfo) this.payload;
                // Returns whether the main service formatted the volume the mount table names for
                // the card (deviceName is its vold id). A RemoteException passes out of call().
                return iMainService.formatSdCard(mountInfo.deviceName);
            }
            // Every other id reaches here. The Boolean payload goes to the activity as
            // changeSetting(5, 1, 0) when true and changeSetting(5, 0, 0) when false, and the task
            // always returns TRUE. A null payload fails on unboxing with NullPointerException.
            default: {
                AuthSettingFragment authSettingFragment2 = (AuthSettingFragment) this.target;
                boolean booleanValue = (Boolean) this.payload;
                NaviActivity naviActivity = authSettingFragment2.activity;
                if (booleanValue) {
                    naviActivity.changeSetting(5, 1, 0);
                } else {
                    naviActivity.changeSetting(5, 0, 0);
                }
                return Boolean.TRUE;
            }
        }
    }

    /**
     * Runs the void tasks. Ids 1 to 16, 18 and 22 to 24 have their own branches, and any other id
     * is the key-mapping load in the default branch. RemoteException and IOException from the
     * remote and Properties calls pass to the caller.
     */
    @Override
    public final void run() throws RemoteException, IOException {
        switch (this.taskId) {
            // Ids 1 to 3 pass on only the Throwable's message, which may be null; the stack trace
            // is not forwarded.
            case 1:
                ((ControlListener) this.target).onError(((Throwable) this.payload).getMessage());
                return;
            case 2:
                ((SecondaryListener) this.target).onError(((Throwable) this.payload).getMessage());
                return;
            case 3:
                ((EventHandler) this.target).onError(((Throwable) this.payload).getMessage());
                return;
            // This is the task that call() id 0 queues for its forwarded items; the array is
            // passed to the main service unchanged.
            case 4:
                ((IMainService) this.target).changeSettings((ChangeSettingItem[]) this.payload);
                return;
            // Ids 5 to 7 copy the int array before handing it on, so a listener that keeps or
            // edits the array cannot affect the original. The other two arguments differ per type:
            // channel and sequence, type and channel, or id and flags.
            case 5: {
                EventHandler eventHandler = (EventHandler) this.target;
                CellBalancer.RawFrame rawFrame = (CellBalancer.RawFrame) this.payload;
                int[] data = rawFrame.payload;
                eventHandler.onData(rawFrame.channel, rawFrame.sequence, Arrays.copyOf(data, data.length));
                return;
            }
            case 6: {
                SecondaryListener secondaryListener = (SecondaryListener) this.target;
                BigDataSession.DataPacket dataPacket = (BigDataSession.DataPacket) this.payload;
                int[] data = dataPacket.data;
                secondaryListener.onData(dataPacket.type, dataPacket.channel, Arrays.copyOf(data, data.length));
                return;
            }
            case 7: {
                ControlListener controlListener = (ControlListener) this.target;
                BigDataSubscription.Packet packet = (BigDataSubscription.Packet) this.payload;
                int[] data = packet.payload;
                controlListener.onData(packet.id, packet.flags, Arrays.copyOf(data, data.length));
                return;
            }
            // Ids 8, 11 and 12 deliver a whole array as one chunk at offset 0 with its full
            // length, then call onComplete. Ids 11 and 12 announce the length with onStart first;
            // id 8 does not. These arrays are passed without copying.
            case 8: {
                EventHandler eventHandler2 = (EventHandler) this.target;
                int[] iArr = (int[]) this.payload;
                eventHandler2.onData(0, iArr.length, iArr);
                eventHandler2.onComplete();
                return;
            }
            // Unlike ids 1 to 3, id 9 already carries the message text, so it is forwarded
            // directly.
            case 9:
                ((EventHandler) this.target).onError((String) this.payload);
                return;
            // The diagnostic result is unpacked field by field into onValues; nothing is copied.
            case 10: {
                EventSink eventSink = (EventSink) this.target;
                DiagnosticSession.DiagnosticResult diagnosticResult = (DiagnosticSession.DiagnosticResult) this.payload;
                eventSink.onValues(diagnosticResult.payload, diagnosticResult.type, diagnosticResult.timestamp, diagnosticResult.lastFrame);
                return;
            }
            case 11: {
                SecondaryListener secondaryListener2 = (SecondaryListener) this.target;
                int[] iArr2 = (int[]) this.payload;
                secondaryListener2.onStart(iArr2.length);
                secondaryListener2.onData(0, iArr2.length, iArr2);
                secondaryListener2.onComplete();
                return;
            }
            case 12: {
                ControlListener controlListener2 = (ControlListener) this.target;
                int[] iArr3 = (int[]) this.payload;
                controlListener2.onStart(iArr3.length);
                controlListener2.onData(0, iArr3.length, iArr3);
                controlListener2.onComplete();
                return;
            }
            case 13: {
                TTSService.ThirdTtsReceiver thirdTtsReceiver = (TTSService.ThirdTtsReceiver) this.target;
                Intent intent = (Intent) this.payload;
                String stringExtra = intent.getStringExtra("thirdVoiceText");
                // Only a non-null, non-empty thirdVoiceText extra is handled; any other intent
                // returns without effect.
                if (stringExtra != null && stringExtra.length() > 0) {
                    TTSService tTSService = thirdTtsReceiver.service;
                    IInterface iInterface = tTSService.naviTts;
                    // connected needs both a stored interface and a binder that answers
                    // pingBinder. An interface whose remote process has died therefore counts as
                    // disconnected.
                    boolean connected = iInterface != null && iInterface.asBinder().pingBinder();
                    PacketBuilder packetBuilder = thirdTtsReceiver.service.pendingQueue;
                    String text;
                    // The choice is made under the pendingQueue lock. When connected, the text is
                    // built for sending; otherwise it is stored in the builder's store field and
                    // nothing is sent now.
                    synchronized (packetBuilder) {
                        if (!stringExtra.isEmpty()) {
                            if (connected) {
                                text = packetBuilder.build(stringExtra);
                            } else {
                                packetBuilder.store = stringExtra;
                                text = null;
                            }
                        } else {
                            text = null;
                        }
                    }
                    // The remote call happens after the lock is released. When disconnected,
                    // bindNaviTts is called after the text was stored. If connected but build
                    // returned null, nothing is sent and no bind is attempted.
                    if (text != null) {
                        thirdTtsReceiver.service.naviTts.setThirdTts(text);
                    } else if (!connected) {
                        thirdTtsReceiver.service.bindNaviTts();
                    }
                }
                return;
            }
            case 14: {
                TTSService.TtsConnection ttsConnection = (TTSService.TtsConnection) this.target;
                String str = (String) this.payload;
                // Sends the payload text through the service's naviTts interface as it is.
                ttsConnection.service.naviTts.setThirdTts(str);
                return;
            }
            case 15: {
                MyGLSurfaceView.TextureForwarder forwarder = (MyGLSurfaceView.TextureForwarder) this.target;
                SurfaceTexture surfaceTexture = (SurfaceTexture) this.payload;
                TextureView.SurfaceTextureListener surfaceTextureListener = forwarder.listener;
                // The extra listener is optional. requestRender runs in every case, so the GL view
                // is asked to redraw on each texture update.
                if (surfaceTextureListener != null) {
                    surfaceTextureListener.onSurfaceTextureUpdated(surfaceTexture);
                }
                forwarder.view.requestRender();
                return;
            }
            case 16: {
                ArrayList arrayList = (ArrayList) this.target;
                ArrayList arrayList2 = (ArrayList) this.payload;
                // Both lists grow in step: index i of the label list ("name [address]") matches
                // index i of the address list. Entries are appended, so anything already in the
                // lists stays in front.
                for (BluetoothDevice bluetoothDevice : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                    arrayList.add(bluetoothDevice.getName() + " [" + bluetoothDevice.getAddress() + "]");
                    arrayList2.add(bluetoothDevice.getAddress());
                }
                return;
            }
            case 18: {
                ModernKeyControlsDialogFragment modernKeyControlsDialogFragment = (ModernKeyControlsDialogFragment) this.target;
                IMainService iMainService = (IMainService) this.payload;
                // The service is stored on the fragment before the remote call, so it stays set
                // even if getName throws.
                modernKeyControlsDialogFragment.service = iMainService;
                Properties properties = new Properties();
                // getName returns text in Properties format. try-with-resources closes the reader
                // whether load finishes or throws.
                try (StringReader stringReader = new StringReader(iMainService.getName())) {
                    properties.load(stringReader);
                }
                // The parsed properties and the fragment are posted to the activity's UI thread as
                // UiDispatchTask 14.
                modernKeyControlsDialogFragment.activity.runOnUiThread(new UiDispatchTask(14, modernKeyControlsDialogFragment, properties));
                return;
            }
            case 22: {
                VideoAdapter videoActions = (VideoAdapter) this.target;
                String str2 = (String) this.payload;
                CacheFileIndex.MediaItem2 entry = videoActions.findItemByPath(str2);
                Context context = videoActions.activity;
                Uri parse;
                // An indexed entry with a key opens through its playback URI from VideoRepository.
                // Otherwise the raw path is wrapped by the FileProvider authority, which throws
                // IllegalArgumentException for a file outside the provider's configured roots.
                if (entry != null && entry.key != null) {
                    parse = Uri.parse(VideoRepository.playbackUri(entry));
                } else {
                    parse = FileProvider.getUriForFile(context, "com.elreto.diplus.fileprovider2", new File(str2));
                }
                Intent intent2 = new Intent("android.intent.action.VIEW");
                // The read grant lets the viewer read the content URI.
                intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent2.setDataAndType(parse, "video/*");
                context.startActivity(intent2);
                return;
            }
            case 23: {
                VideoAdapter videoActions2 = (VideoAdapter) this.target;
                Uri uri = (Uri) this.payload;
                // The URI travels as EXTRA_STREAM with a read grant. The chooser, titled with the
                // share_video string, lets the user pick the app that receives it.
                Intent intent3 = new Intent("android.intent.action.SEND");
                intent3.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent3.setType("video/*");
                intent3.putExtra("android.intent.extra.STREAM", uri);
                Context context = videoActions2.activity;
                context.startActivity(Intent.createChooser(intent3, context.getString(R.string.share_video)));
                return;
            }
            case 24: {
                VideoAdapter videoActions3 = (VideoAdapter) this.target;
                // Task 24 turns a File into a FileProvider URI and reuses task 23 for the share,
                // run through SafeRunner.runQuietly.
                Uri uriForFile = FileProvider.getUriForFile(videoActions3.activity, "com.elreto.diplus.fileprovider2", (File) this.payload);
                SafeRunner.runQuietly(new DispatchTask2(23, videoActions3, uriForFile));
                return;
            }
            // Any other id loads the main service's getName text as Properties and hands each
            // entry to the fragment. Entries arrive in the Properties table's hash order, not in
            // the order they appear in the text.
            default: {
                KeyDownSettingFragment keyDownSettingFragment = (KeyDownSettingFragment) this.target;
                IMainService iMainService = (IMainService) this.payload;
                try (StringReader stringReader = new StringReader(iMainService.getName())) {
                    Properties properties = new Properties();
                    properties.load(stringReader);
                    // Each key/value pair goes to the fragment through ActionDispatcher kind 7.
                    properties.forEach(new ActionDispatcher(keyDownSettingFragment, 7));
                }
                return;
            }
        }
    }

    /**
     * Stores the three values without checks. Their types are only checked when a branch casts
     * them, so a mismatch shows up as ClassCastException when the task runs.
     */
    public DispatchTask2(int i, Object obj, Object obj2) {
        this.taskId = i;
        this.target = obj;
        this.payload = obj2;
    }
}
