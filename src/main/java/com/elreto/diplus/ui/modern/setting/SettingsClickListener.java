/*
 * Routes taps on the settings page's entries to one of several actions chosen by an integer fixed
 * at construction. The actions are: opening a child dialog on the settings fragment's child
 * FragmentManager, asking the parent shell for the appearance popup, reloading the page, or
 * leaving settings for the video destination. Each dialog is shown under its own tag, and only the
 * search entry checks for an existing instance before showing.
 */
package com.elreto.diplus.ui.modern.setting;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.ui.NavigationUI;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.ui.modern.ModernShellFragment;
import com.elreto.diplus.ui.setting.InstrumentProjectionSettingsDialog;

/** 设置页各入口（搜索/外观/刷新/录制/自动化/按键/互联/仪表投屏/数据记录/系统/关于/返回视频页）的统一点击监听。 */
public final class SettingsClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; values 0 to 12 each have a case, and every other value takes
     * the navigation branch.
     */
    public final int action;
    public final ModernSettingsFragment fragment;

    public SettingsClickListener(ModernSettingsFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        int act = action;
        ModernSettingsFragment frag = fragment;
        switch (act) {
            case 0:
                int[] ids12 = ModernSettingsFragment.ids;
                // If a fragment with this tag is already present in the child manager, the tap
                // does nothing.
                if (frag.getChildFragmentManager().findFragmentByTag("modern_settings_search") == null) {
                    new ModernSettingsSearchDialogFragment().show(frag.getChildFragmentManager(), "modern_settings_search");
                }
                break;
            case 1:
                int[] ids11 = ModernSettingsFragment.ids;
                Fragment parent11 = frag.getParentFragment();
                // Actions 1 and 2 do the same thing; when the settings fragment is not hosted
                // inside a ModernShellFragment the tap is ignored.
                if (parent11 instanceof ModernShellFragment) {
                    ((ModernShellFragment) parent11).showAppearancePopup();
                }
                break;
            case 2:
                int[] ids10 = ModernSettingsFragment.ids;
                Fragment parent10 = frag.getParentFragment();
                if (parent10 instanceof ModernShellFragment) {
                    ((ModernShellFragment) parent10).showAppearancePopup();
                }
                break;
            case 3:
                int[] ids9 = ModernSettingsFragment.ids;
                // Actions 3 and 4 both just ask the fragment to reload.
                frag.reload();
                break;
            case 4:
                int[] ids8 = ModernSettingsFragment.ids;
                frag.reload();
                break;
            case 5:
                int[] ids7 = ModernSettingsFragment.ids;
                frag.getClass();
                new ModernRecordingSettingsDialogFragment().show(
                        frag.getChildFragmentManager(), "modern_recording_settings");
                break;
            case 6:
                int[] ids6 = ModernSettingsFragment.ids;
                frag.getClass();
                new ModernAutomationSettingsDialogFragment().show(
                        frag.getChildFragmentManager(), "modern_automation_settings");
                break;
            case 7:
                int[] ids5 = ModernSettingsFragment.ids;
                frag.getClass();
                new ModernKeyControlsDialogFragment().show(
                        frag.getChildFragmentManager(), "modern_key_controls");
                break;
            case 8:
                int[] ids4 = ModernSettingsFragment.ids;
                frag.getClass();
                new ModernInterconnectSettingsDialogFragment().show(
                        frag.getChildFragmentManager(), "modern_interconnect_settings");
                break;
            case 9:
                int[] ids3 = ModernSettingsFragment.ids;
                frag.getClass();
                new InstrumentProjectionSettingsDialog().show(
                        frag.getChildFragmentManager(), "instrumentProjection");
                break;
            case 10:
                int[] ids2 = ModernSettingsFragment.ids;
                frag.getClass();
                // This is the same dialog class as action 11; the dataRecordingOnly argument and a
                // separate tag distinguish this instance, so the two can exist at the same time.
                ModernSystemSettingsDialogFragment settings = new ModernSystemSettingsDialogFragment();
                Bundle args = new Bundle();
                args.putBoolean("dataRecordingOnly", true);
                settings.setArguments(args);
                settings.show(frag.getChildFragmentManager(), "modern_data_recording_settings");
                break;
            case 11:
                int[] ids1 = ModernSettingsFragment.ids;
                frag.getClass();
                // Shown without arguments, so this instance receives no dataRecordingOnly flag.
                new ModernSystemSettingsDialogFragment().show(
                        frag.getChildFragmentManager(), "modern_system_settings");
                break;
            case 12:
                int[] ids = ModernSettingsFragment.ids;
                frag.getClass();
                new ModernAboutDialogFragment().show(
                        frag.getChildFragmentManager(), "modern_about");
                break;
            default:
                int[] ids0 = ModernSettingsFragment.ids;
                // requireActivity throws if the fragment is detached, and the cast assumes the
                // host activity is a NaviActivity.
                NaviActivity activity = (NaviActivity) frag.requireActivity();
                NavController navController = activity.navController;
                if (navController != null) {
                    // The start destination is changed before navigating, so the video page
                    // becomes the graph's start; this step is skipped while the activity has no
                    // controller.
                    navController.getGraph().setStartDestination(R.id.navigation_video);
                }
                activity.navigateTo(R.id.navigation_video);
                // findItem returns null when the menu has no item with this id, and in that case
                // the NavigationUI call is skipped.
                MenuItem menuItem = activity.binding.bottomNav.getMenu().findItem(R.id.navigation_setting);
                if (menuItem != null) {
                    NavigationUI.onNavDestinationSelected(menuItem, activity.navController);
                }
                break;
        }
    }
}
