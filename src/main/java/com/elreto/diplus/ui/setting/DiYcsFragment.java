/*
 * Shows a settings screen that lists devices and opens an editor for one of them. When its
 * preferences are created, the fragment registers a receiver for the UPDATE_DEVICE_LIST broadcast,
 * and onDestroy unregisters it. On each broadcast the receiver reads a JSON string from the
 * activity's service, parses it into the static devices map and posts a DispatchTask to the UI
 * thread. onResume clears the ycs_items group and passes every map entry to an ActionDispatcher,
 * rebuilding the list from the latest map.
 */
package com.elreto.diplus.ui.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreferenceCompat;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.castremote.common.Device;
import com.elreto.diplus.cmd.ActionDispatcher;
import com.elreto.diplus.common.GsonFactory;
import com.elreto.diplus.service.IMainService;
import com.elreto.diplus.ui.modern.setting.ControllerVisibilityHandler;
import app.dispatch2.DispatchTask;

import java.lang.reflect.Type;

public class DiYcsFragment extends BaseFragment {

  // Device list last received from the service
  public static ArrayMap<String, Device> devices;
  public NaviActivity activity;
  /**
   * Set only when bindPreferenceGroup sees the ycs_items group; while it is null, onResume skips
   * the rebuild.
   */
  public PreferenceGroup itemsGroup;
  public final DeviceListReceiver deviceListReceiver = new DeviceListReceiver();

  @Override
  public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    setPreferencesFromResource(R.xml.ycs_preferences, rootKey);
    // The activity is assigned before the super call, so any bind callback made from there can
    // already read activity.state.
    activity = (NaviActivity) getActivity();
    super.onCreatePreferences(savedInstanceState, rootKey);
    activity.runWhenConnected(new ControllerVisibilityHandler(this, 2));

    // Registered here and unregistered in onDestroy, giving one registration per fragment
    // lifetime.
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.elreto.diplus.castremote.UPDATE_DEVICE_LIST");
    activity.registerReceiver(deviceListReceiver, intentFilter);
  }

  @Override
  public final void bindPreference(Preference preference) {
    if ("ycs_add".equals(preference.getKey())) {
      preference.setOnPreferenceClickListener(new DiYcsListener(this));
    } else if ("ycs_usb_permission".equals(preference.getKey())) {
      SwitchPreferenceCompat sw = (SwitchPreferenceCompat) preference;
      // The switch starts from activity.state.autoReqUsb, and its changes go to a DiYcsListener.
      sw.setChecked(activity.state.autoReqUsb);
      sw.setOnPreferenceChangeListener(new DiYcsListener(this));
    }
  }

  @Override
  public final void onResume() {
    super.onResume();

    // The map is filled only by the receiver, so before the first broadcast it is null and the
    // list is left unchanged.
    if (itemsGroup != null && devices != null) {
      itemsGroup.removeAll();
      devices.forEach(new ActionDispatcher(this, 6));
    }
  }

  @Override
  public final void bindPreferenceGroup(PreferenceGroup preferenceGroup) {
    super.bindPreferenceGroup(preferenceGroup);
    if ("ycs_items".equals(preferenceGroup.getKey())) {
      itemsGroup = preferenceGroup;
    }
  }

  @Override
  public final void onDestroy() {
    activity.unregisterReceiver(deviceListReceiver);
    super.onDestroy();
  }

  public final void openItemFragment(Device item) {
    final FragmentManager fragmentManager = getParentFragmentManager();
    final Bundle bundle = new Bundle();
    // The editor gets an empty argument bundle; the device and this fragment are handed over as
    // plain fields, which it reads when building its preferences and when saving.
    DiYcsItemFragment instance = (DiYcsItemFragment)
        fragmentManager.getFragmentFactory().instantiate(
            requireActivity().getClassLoader(),
            DiYcsItemFragment.class.getName());
    instance.setArguments(bundle);
    instance.device = item;
    instance.parentFragment = this;
    instance.setTargetFragment(this, 0);

    // Replaces whatever fills the container of this fragment's view and adds the step to the back
    // stack, so Back returns to the list.
    fragmentManager
        .beginTransaction()
        .replace(((View) requireView().getParent()).getId(), instance)
        .addToBackStack(null)
        .commit();
  }

  public class DeviceListReceiver extends BroadcastReceiver {
    public static final int receiverId = 0;

    @Override
    public final void onReceive(Context context, Intent intent) {
      // Any failure, such as a service error or unparsable JSON, is only printed, and devices
      // keeps its previous value.
      try {
        IMainService service = activity.service;
        if (service != null) {
          String text = service.getSessionId();
          Type type = new DeviceMapTypeToken().getType();
          DiYcsFragment.devices = GsonFactory.getInstance().fromJson(text, type);

          if (context != null)
            activity.runOnUiThread(new DispatchTask(DiYcsFragment.this, 29));
        }
      } catch (Throwable throwable) {
        throwable.printStackTrace();
      }
    }
  }
}
