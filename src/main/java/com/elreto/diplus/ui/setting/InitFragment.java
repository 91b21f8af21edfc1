/*
 * Builds the initial-setup screen from init_preferences, then checks whether WRITE_SECURE_SETTINGS
 * is granted and posts the result back to the UI thread. bindPreference gives each known key an
 * InitPreferenceAction with a selector number from 0 to 6, and the TF-card row gets a
 * SdCardFormatAction. The rows keyed init_cdr, init_stall_sentry, init_keydown and init_qly are
 * collected in pendingPreferences, and the installAdbApk row is stored separately for later use.
 */
package com.elreto.diplus.ui.setting;

import android.content.Context;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import app.util.PermissionChecker;
import app.util.SystemUtil;

import java.util.ArrayList;

public class InitFragment extends BaseFragment {

  public static final int defaultIndex = 0;
  public final NaviActivity activity;
  /**
   * Holds the four rows collected by bindPreference, in the order they are bound.
   */
  public final ArrayList pendingPreferences;
  public Preference adbInstallPreference;

  public InitFragment() {
    this.pendingPreferences = new ArrayList<>();
    // The activity comes from the static NaviActivity.instance when the fragment is built, not
    // from getActivity.
    this.activity = NaviActivity.instance;
  }

  @Override
  public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    setPreferencesFromResource(R.xml.init_preferences, rootKey);
    super.onCreatePreferences(savedInstanceState, rootKey);
    // Runs after the XML is inflated and the superclass setup has finished.
    checkPermissions();
  }

  public final void checkPermissions() {
    Context context = getContext();
    String secureSettingsPermission = "android.permission.WRITE_SECURE_SETTINGS";
    String[] permissions = PermissionChecker.REQUIRED_PERMISSIONS;
    // True only when the grant result equals PERMISSION_GRANTED.
    boolean isGranted =
        ContextCompat.checkSelfPermission(context, secureSettingsPermission)
            == android.content.pm.PackageManager.PERMISSION_GRANTED;

    getActivity()
        .runOnUiThread(new androidx.camera.camera2.interop.b(15, this, isGranted));
  }

  @Override
  public final void bindPreference(Preference preference) {
    if ("init_tf_info".equals(preference.getKey())) {
      SystemUtil.MountInfo mountInfo = SystemUtil.getMountInfo();
      // The file system type is appended to the title only when the card is mounted; otherwise the
      // title from the XML stays.
      if (mountInfo.mounted) {
        preference.setTitle(getContext().getString(R.string.tf_info) + mountInfo.fileSystemType);
      }
      // The click handler gets the mount info whether or not the card is mounted.
      preference.setOnPreferenceClickListener(new SdCardFormatAction(this, mountInfo));
    } else if ("init_whitelist".equals(preference.getKey())) {
      preference.setOnPreferenceClickListener(new InitPreferenceAction(this, 0));
    } else if ("init_adb".equals(preference.getKey())) {
      preference.setOnPreferenceClickListener(new InitPreferenceAction(this, 1));
    } else if ("installAdbApk".equals(preference.getKey())) {
      this.adbInstallPreference = preference;
      preference.setOnPreferenceClickListener(new InitPreferenceAction(this, 2));
    } else if ("init_cdr".equals(preference.getKey())) {
      this.pendingPreferences.add(preference);
      preference.setOnPreferenceClickListener(new InitPreferenceAction(this, 3));
    } else if ("init_stall_sentry".equals(preference.getKey())) {
      this.pendingPreferences.add(preference);
      preference.setOnPreferenceClickListener(new InitPreferenceAction(this, 4));
    } else if ("init_keydown".equals(preference.getKey())) {
      this.pendingPreferences.add(preference);
      preference.setOnPreferenceClickListener(new InitPreferenceAction(this, 5));
    } else if ("init_qly".equals(preference.getKey())) {
      this.pendingPreferences.add(preference);
      preference.setOnPreferenceClickListener(new InitPreferenceAction(this, 6));
    }
  }
}
