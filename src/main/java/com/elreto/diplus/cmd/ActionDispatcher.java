package com.elreto.diplus.cmd;

import android.media.AudioAttributes;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.preference.EditTextPreference;

import com.elreto.diplus.R;
import com.elreto.diplus.castremote.common.Device;
import com.elreto.diplus.host.persistent.PersistentLogicHost;
import com.elreto.diplus.service.P2000Service;
import com.elreto.diplus.ui.common.DualButtonPreference;
import com.elreto.diplus.ui.modern.setting.ModernRecordingSettingsDialogFragment;
import com.elreto.diplus.ui.setting.DiYcsFragment;
import com.elreto.diplus.ui.setting.KeyDownSettingFragment;
import com.elreto.diplus.ui.setting.XiaoDiFragment;
import com.elreto.diplus.ui.setting.YcsItemClickListener;

import app.audio.CallbackDispatcher;
import app.audio.TalkController;
import app.util.AppUtils;
import app.util.KeyMap;

import java.util.Properties;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public final class ActionDispatcher implements BiConsumer {
   public final int kind;
   public final Object target;

   @Override
   public final void accept(Object key, Object value) {
      switch (this.kind) {
         // Converts each named command before storing it in the target map.
         case 0 -> ((ArrayMap)target).put((String) key, ((ConditionCmd) value).Covent2ICmd());
         case 1 -> {
            KeyMap keyMap = (KeyMap) target;
            KeyMap.KeyDownSpec parsed = KeyMap.parseKeyDown((String) key);
            // Keys that don't parse as key-down names are ignored.
            if (parsed != null) {
               KeyMap.KeyBinding binding = keyMap.bindingFor(parsed.keyCode);
               (parsed.doubleTap ? binding.doubleTap : binding.singleTap).setSource((String) value);
            }
         }
         case 2 -> {
            String name = (String) key;
            if (KeyMap.parseKeyDown(name) != null) {
               ((Properties)target).put(name, value);
            }
         }
         case 3 -> {
            TalkController controller = (TalkController) target;
            synchronized (controller) {
               // Started while holding the controller's monitor so it isn't interleaved with other
               // synchronized calls on it.
               controller.startTalk(new CallbackDispatcher((AudioAttributes) key, 0), (Consumer) value);
            }
         }
         case 4 -> {
            // Logs the trigger if enabled, runs its command and records how long it took
            PersistentLogicHost host = (PersistentLogicHost) target;
            int conditionId = (Integer) key;
            String command = (String) value;
            P2000Service service = host.carService;
            long startTime = SystemClock.elapsedRealtime();
            try {
               if (service.settings.triggerLog) {
                  ConditionContext.Item item = ConditionContext.getInstance().items.getById(conditionId);
                  // The item name is empty when the id isn't found, and the command is redacted
                  // before it is logged.
                  AppUtils.logMessage((item != null ? item.name : "") + " \u89e6\u53d1: " + ParkedScreenCommand.redactLog(command));
               }
               host.commandHost.runScript(command, false, 0);
            } finally {
               // Runs even when the command throws, so every run's duration is traced.
               PersistentLogicHost.logSlowOperation(startTime, "did=" + conditionId);
            }
         }
         case 5 -> {
            ModernRecordingSettingsDialogFragment fragment = (ModernRecordingSettingsDialogFragment) target;
            double start = (Double) key;
            double end = (Double) value;
            // Clamps the range, so start is at least 0 and end at least 5; for example (-3.7, 2.0)
            // becomes (0, 5), since the int cast truncates toward zero.
            fragment.activity.state.setSentryBackSec(Math.max(0, (int) start));
            fragment.activity.state.setSentryDelaySec(Math.max(5, (int) end));
         }
         case 6 -> {
            DiYcsFragment fragment = (DiYcsFragment) target;
            Device device = (Device) value;
            try {
               DualButtonPreference preference = new DualButtonPreference(fragment.getContext());
               preference.setKey("ycs_item_" + device.uuid);
               preference.setTitle(device.name);
               String address = device.address;
               // A blank or whitespace-only address shows the gateway label in its place.
               boolean noAddress = TextUtils.isEmpty(address) || address.trim().isEmpty();
               // Type 1 shows as Wifi, and every other type as Usb.
               preference.setSummary((device.type == 1 ? "Wifi" : "Usb") + " "
                     + (noAddress ? fragment.getString(R.string.ycs_gateway) : device.address));
               preference.setOnPreferenceClickListener(new YcsItemClickListener(fragment, device));
               preference.secondaryClickListener = new com.google.android.material.snackbar.a(18, fragment, device);
               fragment.itemsGroup.addPreference(preference);
            } catch (Throwable ignored) {
            }
         }
         case 7 -> {
            KeyDownSettingFragment fragment = (KeyDownSettingFragment) target;
            EditTextPreference preference = fragment.preferencesByKey.get(key);
            // Keys with no matching preference are ignored.
            if (preference != null) {
               preference.setText((String) value);
            }
         }
         default -> {
            XiaoDiFragment fragment = (XiaoDiFragment) target;
            ConditionCmd cmd = (ConditionCmd) value;
            fragment.addItem((String) key, cmd.toString());
         }
      }
   }

   public ActionDispatcher(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }
}
