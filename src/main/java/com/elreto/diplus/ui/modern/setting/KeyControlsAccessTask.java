/*
 * Task bodies for SafeRunner used by the key controls dialog. As a result task it either reads the
 * service's state or reports whether KDService is among the enabled accessibility services. As a
 * void task it clears the service and then posts a ServiceCallback of kind 5 to the main handler,
 * which queues a reload.
 */
package com.elreto.diplus.ui.modern.setting;

import android.content.ComponentName;
import android.os.RemoteException;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.KDService;

public final class KeyControlsAccessTask implements SafeRunner.ResultTask, SafeRunner.VoidTask {
  // 0 reads the service state; any other value checks whether KDService is enabled.
  public final int kind;
  public final ModernKeyControlsDialogFragment fragment;

  /**
   * requireContext throws IllegalStateException when the fragment is not attached, and a
   * RemoteException from the service propagates to the SafeRunner caller.
   */
  @Override
  public final Object call() throws RemoteException {
    switch (this.kind) {
      case 0:
        return this.fragment.service.getState();
      default:
        ModernKeyControlsDialogFragment.ControlSlot[] keys =
            ModernKeyControlsDialogFragment.KEYS;
        Fragment fragment = this.fragment;
        // The secure setting holds all enabled accessibility services as one string of flattened
        // component names. It can be null, and in that case the result is false.
        String enabledServices =
            Settings.Secure.getString(
                fragment.requireContext().getContentResolver(),
                "enabled_accessibility_services");
        // The match is a substring test, so the flattened name of KDService must appear in the
        // setting exactly as flattenToString produces it.
        String component =
            new ComponentName(fragment.requireContext(), KDService.class).flattenToString();
        return enabledServices != null && enabledServices.contains(component);
    }
  }

  /**
   * run ignores kind. clear runs first, so if it throws, the exception reaches the caller and no
   * reload is posted.
   */
  @Override
  public final void run() throws RemoteException {
    ModernKeyControlsDialogFragment modernKeyControlsDialogFragment = this.fragment;
    modernKeyControlsDialogFragment.service.clear();
    modernKeyControlsDialogFragment.mainHandler.post(
        new ServiceCallback(modernKeyControlsDialogFragment, 5));
  }

  public KeyControlsAccessTask(ModernKeyControlsDialogFragment modernKeyControlsDialogFragment, int i) {
    this.kind = i;
    this.fragment = modernKeyControlsDialogFragment;
  }
}
