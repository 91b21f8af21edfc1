/*
 * Shows the system optimization preferences and adds one switch per target package.
 * bindPreferenceGroup appends those switches to the "optimize_main" group. Each switch starts from
 * a package-state check run through SafeRunner with false as the default, and its changes go to a
 * PluginLoader. bindPreference wires two click actions and one switch read from the activity's
 * settings.
 */
package com.elreto.diplus.ui.setting;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreferenceCompat;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.safe.SafeRunner;

public class SysOptimizeFragment extends BaseFragment {
    public static final int DEFAULT_FLAG = 0;
    /**
     * Taken from the static NaviActivity.instance at construction, not at attach, so it refers to
     * whatever instance that field holds then.
     */
    public final NaviActivity activity;

    public SysOptimizeFragment() {
        activity = NaviActivity.instance;
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.optimize_preferences, rootKey);
        super.onCreatePreferences(savedInstanceState, rootKey);
    }

    public final void addOptimizeSwitch(PreferenceGroup group, String key, String pkg, int labelId) {
        // Requires the fragment to be attached; the context supplies the strings, the switch and
        // the PackageManager.
        Context context = getContext();
        SwitchPreferenceCompat preference = new SwitchPreferenceCompat(context);
        // The key is "optimize_" plus the short key, e.g. "optimize_hicar".
        preference.setKey("optimize_" + key);
        // The title joins three strings with no separator: the enable text, the package label and
        // the adb note.
        preference.setTitle(context.getString(R.string.enable) + context.getString(labelId) + context.getString(R.string.need_adb));

        group.addPreference(preference);
        final PackageManager pm = context.getPackageManager();
        // The check runs through SafeRunner with false as the default, and the result is cast to
        // Boolean and sets the initial state.
        Boolean pkgState = (Boolean) SafeRunner.callOrDefault(
                new CommandDispatcher(1, pm, pkg), false);
        preference.setChecked(pkgState);
        preference.setOnPreferenceChangeListener(
                new PluginLoader(this, pkg, context, preference));
    }

    @Override
    public final void bindPreferenceGroup(PreferenceGroup preferenceGroup) {
        // The base binding runs before any switches are appended.
        super.bindPreferenceGroup(preferenceGroup);

        // Only the "optimize_main" group gets switches, seven of them in the order written.
        if ("optimize_main".equals(preferenceGroup.getKey())) {
            addOptimizeSwitch(preferenceGroup, "hicar", "", R.string.com_byd_hicar);
            addOptimizeSwitch(preferenceGroup, "kwmusiccar", "cn.kuwo.kwmusiccar", R.string.cn_kuwo_kwmusiccar);
            addOptimizeSwitch(preferenceGroup, "ximalaya", "com.ximalaya.ting.android.car", R.string.com_ximalaya_ting_android_car);
            addOptimizeSwitch(preferenceGroup, "cmgyunting", "cmgyunting.vehicleplayer.cnr", R.string.cmgyunting_vehicleplayer_cnr);
            addOptimizeSwitch(preferenceGroup, "multipletheme", "com.byd.multipletheme", R.string.com_byd_multipletheme);
            addOptimizeSwitch(preferenceGroup, "byd_suggest", "", R.string.com_byd_suggest);
            addOptimizeSwitch(preferenceGroup, "autonavi_amapauto", "com.autonavi.amapauto", R.string.com_autonavi_amapauto);
        }
    }

    /**
     * @noinspection ConstantConditions
     */
    @Override
    public final void bindPreference(Preference preference) {
        // The two xiaodi entries use click listeners with selectors 0 and 1; the sentry switch
        // shows pressingAutovoice1 and uses selector 2 for changes.
        if ("optimize_xiaodi_disable".equals(preference.getKey())) {
            preference.setOnPreferenceClickListener(new SysOptimizeListener(this, 0));
        } else if ("optimize_xiaodi_enable".equals(preference.getKey())) {
            preference.setOnPreferenceClickListener(new SysOptimizeListener(this, 1));
        } else if ("sentry_pressing_autovoice".equals(preference.getKey())) {
            SwitchPreferenceCompat preferenceCompat = (SwitchPreferenceCompat) preference;
            preferenceCompat.setChecked(activity.state.pressingAutovoice1);
            preferenceCompat.setOnPreferenceChangeListener(new SysOptimizeListener(this, 2));
        }
    }
}
