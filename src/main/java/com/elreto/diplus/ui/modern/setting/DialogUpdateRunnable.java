/*
 * Carries out the background and UI-thread steps of several settings dialogs, chosen by the type
 * fixed at construction. The primary and secondary fields hold different objects per type, and
 * each branch casts them to what it needs. Some types do work off the UI thread and then hand the
 * result back: type 1 posts a type 2 instance through runOnUiThread, type 4 posts a dialog
 * listener, and the default posts a settings task to the fragment's handler. The remaining types
 * only update views or open a picker.
 */
package com.elreto.diplus.ui.modern.setting;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import app.dispatch2.SettingsApplyTask;
import app.theme.ModernStyles;

import com.google.android.material.button.MaterialButton;
import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.castremote.common.Device;
import com.elreto.diplus.databinding.ModernAutomationSettingsDialogBinding;
import com.elreto.logic.automation.FisheyeAutomationConfig;

public final class DialogUpdateRunnable implements Runnable
{
	public final int type;
	public final DialogFragment fragment;
	public final Object primary;
	public final Object secondary;

	public DialogUpdateRunnable(DialogFragment fragment, Object primary, Object secondary, int type) {
		this.type = type;
		this.fragment = fragment;
		this.primary = primary;
		this.secondary = secondary;
	}

	@Override  // java.lang.Runnable
	public final void run() {
		final int classId = type;
		final Object arg2 = secondary;
		final Object arg1 = primary;
		final DialogFragment dialogFragment = fragment;
		switch (classId) {
			case 0:
				final ModernKeyControlsDialogFragment keyControlsFragment = (ModernKeyControlsDialogFragment) dialogFragment;
				final ModernKeyControlsDialogFragment.ControlSlot controlSlot = (ModernKeyControlsDialogFragment.ControlSlot) arg1;
				final ModernKeyControlsDialogFragment.Gesture gesture = (ModernKeyControlsDialogFragment.Gesture) arg2;
				keyControlsFragment.showActionPicker(controlSlot, gesture);
				break;
			case 1:
				final ModernAutomationSettingsDialogFragment modernAutomationSettingsDialogFragment = (ModernAutomationSettingsDialogFragment) dialogFragment;
				final NaviActivity naviActivity = (NaviActivity) arg1;
				final ModernAutomationSettingsDialogBinding modernAutomationSettingsDialogBinding = (ModernAutomationSettingsDialogBinding) arg2;
				modernAutomationSettingsDialogFragment.getClass();
				FisheyeAutomationConfig config = null;
				try {
					// A RuntimeException while parsing leaves config null; the UI step below
					// treats null as the unavailable state.
					config = FisheyeAutomationConfig.parse(naviActivity.getHostString(3));
				}
				catch (RuntimeException e) {
					// an unreadable config is shown as unavailable
				}
				naviActivity.runOnUiThread(new DialogUpdateRunnable(modernAutomationSettingsDialogFragment, modernAutomationSettingsDialogBinding, config, 2));
				break;
			case 2:
				final ModernAutomationSettingsDialogFragment modernAutomationSettingsDialogFragment2 = (ModernAutomationSettingsDialogFragment) dialogFragment;
				final ModernAutomationSettingsDialogBinding modernAutomationSettingsDialogBinding2 = (ModernAutomationSettingsDialogBinding) arg1;
				final FisheyeAutomationConfig fisheyeAutomationConfig = (FisheyeAutomationConfig) arg2;
				// The result is applied only if the fragment still holds the same binding the load
				// started with, so a result that arrives after the view has been replaced or
				// cleared is dropped.
				if (modernAutomationSettingsDialogFragment2.binding == modernAutomationSettingsDialogBinding2) {
					modernAutomationSettingsDialogFragment2.fisheyeLoading = false;
					modernAutomationSettingsDialogFragment2.fisheyeConfig = fisheyeAutomationConfig;
					// A null config shows the unavailable message; a parsed one shows the quick
					// hint.
					modernAutomationSettingsDialogFragment2.fisheyeStatusMessage = (fisheyeAutomationConfig == null) ? R.string.fisheye_auto_unavailable : R.string.fisheye_quick_hint;
					modernAutomationSettingsDialogFragment2.refreshFisheyeQuick();
				}
				break;
			case 3:
				final ModernAutomationSettingsDialogFragment modernAutomationSettingsDialogFragment3 = (ModernAutomationSettingsDialogFragment) dialogFragment;
				final String str = (String) arg1;
				final ViewGroup tabs = (LinearLayout) arg2;
				// Choosing the tab that is already active does nothing, which avoids restyling and
				// refiltering.
				if (!modernAutomationSettingsDialogFragment3.category.equals(str)) {
					modernAutomationSettingsDialogFragment3.category = str;
					for (int i = 0; i < tabs.getChildCount(); ++i) {
						final MaterialButton materialButton = (MaterialButton) tabs.getChildAt(i);
						// Each child of the tab row is assumed to be a MaterialButton; it is
						// styled as selected only when its tag equals the new category.
						ModernStyles.styleTextTab(materialButton, modernAutomationSettingsDialogFragment3.accentColor, str.equals(materialButton.getTag()));
					}
					modernAutomationSettingsDialogFragment3.applySearchFilter();
				}
				break;
			case 4:
				final ModernAutomationSettingsDialogFragment modernAutomationSettingsDialogFragment4 = (ModernAutomationSettingsDialogFragment) dialogFragment;
				final NaviActivity naviActivity2 = (NaviActivity) arg1;
				final String manual = (String) arg2;
				modernAutomationSettingsDialogFragment4.getClass();
				final String lookup = naviActivity2.lookup(manual);
				// The reply counts as success only if it is non-null and contains either the
				// substring "success":true or "code":0; no JSON parsing is done.
				boolean b = lookup != null && (lookup.contains("\"success\":true") || lookup.contains("\"code\":0"));
				naviActivity2.runOnUiThread(new app.dispatch.DialogShowListener(modernAutomationSettingsDialogFragment4, b, manual, 5));
				break;
			default:
				final ModernInterconnectSettingsDialogFragment modernSettingsDialog = (ModernInterconnectSettingsDialogFragment) dialogFragment;
				final NaviActivity naviActivity3 = (NaviActivity) arg1;
				final Device device = (Device) arg2;
				modernSettingsDialog.getClass();
				String lookup2;
				try {
					// The lookup text is a fixed prefix followed by the device name.
					lookup2 = naviActivity3.lookup("迪加投屏" + device.name);
				}
				catch (Throwable t) {
					// Any Throwable is caught and its message stands in for the reply, so the
					// failure text can still reach the UI task; it counts as success only if it
					// happens to contain a success marker.
					lookup2 = t.getMessage();
				}
				boolean b2 = lookup2 != null && (lookup2.contains("\"success\":true") || lookup2.contains("\"code\":0"));
				modernSettingsDialog.handler.post(new SettingsApplyTask(modernSettingsDialog, b2, device, lookup2));
				break;
		}
	}
}
