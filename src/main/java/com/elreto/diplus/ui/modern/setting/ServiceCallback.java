package com.elreto.diplus.ui.modern.setting;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.IMainService;

import app.util.AppUtils;

public final class ServiceCallback implements Runnable {
  // Selects which action run() performs.
  public final int kind;
  public final ModernKeyControlsDialogFragment fragment;

  @Override
  public final void run() {
    ModernKeyControlsDialogFragment modernKeyControlsDialogFragment = this.fragment;
    switch (this.kind) {
      case 0:
        ModernKeyControlsDialogFragment.queueLoad(modernKeyControlsDialogFragment);
        break;
      case 1:
        {
          ModernKeyControlsDialogFragment.ControlSlot[] keys =
              ModernKeyControlsDialogFragment.KEYS;
          try {
            modernKeyControlsDialogFragment.service.clear();
            modernKeyControlsDialogFragment.mainHandler.post(
                new ServiceCallback(modernKeyControlsDialogFragment, 5));
          } catch (Throwable th) {
            if (AppUtils.wirelessAdbEnabled) {
              Log.i("diplus", "NoRet", th);
              break;
            }
          }
          break;
        }
      case 2:
        {
          ModernKeyControlsDialogFragment.ControlSlot[] keys =
              ModernKeyControlsDialogFragment.KEYS;
          Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
          Intent vendorIntent =
              new Intent("android.intent.action.MAIN")
                  .setComponent(
                      new ComponentName(
                          "com.byd.systemsettings",
                          "com.byd.systemsettings.accessibility.AccessibilityMainActivity"));
          // Prefer the vendor accessibility screen, fall back to the system one.
          try {
            modernKeyControlsDialogFragment.startActivity(vendorIntent);
            break;
          } catch (Throwable e) {
            modernKeyControlsDialogFragment.startActivity(intent);
            break;
          }
        }
      case 3:
        {
          ModernKeyControlsDialogFragment.ControlSlot[] keys =
              ModernKeyControlsDialogFragment.KEYS;
          modernKeyControlsDialogFragment.resetSelection();
          break;
        }
      case 4:
        {
          IMainService iMainService = modernKeyControlsDialogFragment.service;
          try {
            iMainService.reset();
            break;
          } catch (Throwable th) {
            if (AppUtils.wirelessAdbEnabled) {
              Log.i("diplus", "NoRet", th);
              break;
            }
          }
          break;
        }
      case 5:
        ModernKeyControlsDialogFragment.queueLoad(modernKeyControlsDialogFragment);
        break;
      default:
        {
          ModernKeyControlsDialogFragment.ControlSlot[] keys =
              ModernKeyControlsDialogFragment.KEYS;
          Integer num =
              (Integer)
                  SafeRunner.callOrDefault(
                      new KeyControlsAccessTask(modernKeyControlsDialogFragment, 0), -1);
          modernKeyControlsDialogFragment.mainHandler.post(
              new KeyControlsTask(modernKeyControlsDialogFragment, num.intValue(), 0));
          break;
        }
    }
  }

  public ServiceCallback(ModernKeyControlsDialogFragment modernKeyControlsDialogFragment, int i) {
    this.kind = i;
    this.fragment = modernKeyControlsDialogFragment;
  }
}
