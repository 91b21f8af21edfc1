/*
 * Delivers one deferred result to the logic host or a settings dialog as a Runnable. The
 * constructor stores a target, two payload objects and a boolean. run picks a branch by kind and
 * casts each slot to the type that branch needs: 0 handles a legacy service exit, 1 a model
 * install, 2 a fisheye save, and any other value a cast attempt. Callers must put objects of the
 * matching types in the slots, or run throws ClassCastException.
 */
package app.dispatch2;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.castremote.common.Device;
import com.elreto.diplus.databinding.ModernAutomationSettingsDialogBinding;
import com.elreto.diplus.host.LogicHostCoordinator;
import com.elreto.diplus.ui.common.SentryAiParamsDialogFragment;
import com.elreto.diplus.ui.modern.setting.ModernAutomationSettingsDialogFragment;
import com.elreto.diplus.ui.modern.setting.ModernInterconnectSettingsDialogFragment;
import com.elreto.logic.automation.FisheyeAutomationConfig;

import gl.readback.HostOwner;

import java.io.File;

public final class SettingsApplyTask implements Runnable {
	public final int kind;
	public final Object target;
	public final Object first;
	public final Object second;
	public final boolean flag;

	public SettingsApplyTask(Object target, Object first, Object second, boolean flag, int kind) {
		this.kind = kind;
		this.target = target;
		this.first = first;
		this.second = second;
		this.flag = flag;
	}

	/**
	 * Sets kind to 3, so run takes the default branch; result goes into second and success into
	 * flag.
	 */
	public SettingsApplyTask(ModernInterconnectSettingsDialogFragment fragment, boolean success, Device device, String result) {
		this.kind = 3;
		this.target = fragment;
		this.flag = success;
		this.first = device;
		this.second = result;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0 -> {
				LogicHostCoordinator lhc = (LogicHostCoordinator) target;
				HostOwner launch = (HostOwner) first;
				String version = (String) second;
				boolean exitOk = flag;
				// Stale results are dropped if the coordinator is disabled, now holds another
				// launch config, or tracks a different legacy version; second must be non-null
				// because equals is called on it.
				if (lhc.disabled || lhc.launchConfig != launch || !version.equals(lhc.legacyVersion)) {
					return;
				}
				// Pending is cleared on both outcomes; a failed exit sets an error status,
				// notifies and schedules no bind.
				lhc.legacyExitPending = false;
				if (!exitOk) {
					lhc.status = LogicHostCoordinator.errorStatus("旧 P2000逻辑服务无法通过受校验 Binder 退出，拒绝创建第二个 Owner");
					lhc.notifyStatus();
					return;
				}
				lhc.legacyExitDone = true;
				lhc.scheduleBind(500L);
			}
			case 1 -> {
				SentryAiParamsDialogFragment fragment = (SentryAiParamsDialogFragment) target;
				Button installButton = (Button) first;
				NaviActivity activity = (NaviActivity) second;
				boolean installed = flag;
				fragment.updateModelStatus();
				// The button is enabled only while the archive file exists in the activity's cache
				// directory, whatever the install outcome was.
				installButton.setEnabled(new File(activity.getCacheDir(), "ai-model-yvc3.zip").isFile());
				Toast.makeText(activity, installed ? R.string.ai_model_install_ok : R.string.ai_model_install_failed, Toast.LENGTH_SHORT).show();
			}
			case 2 -> {
				ModernAutomationSettingsDialogFragment fragment = (ModernAutomationSettingsDialogFragment) target;
				ModernAutomationSettingsDialogBinding binding = (ModernAutomationSettingsDialogBinding) first;
				FisheyeAutomationConfig appliedConfig = (FisheyeAutomationConfig) second;
				boolean success = flag;
				// The result applies only if the fragment still holds the binding captured at save
				// time; a replaced or cleared binding discards it.
				if (fragment.binding == binding) {
					fragment.fisheyeLoading = false;
					fragment.fisheyeConfig = appliedConfig;
					fragment.fisheyeStatusMessage = success ? R.string.fisheye_quick_saved : R.string.fisheye_auto_save_failed;
					fragment.refreshFisheyeQuick();
				}
			}
			default -> {
				ModernInterconnectSettingsDialogFragment fragment = (ModernInterconnectSettingsDialogFragment) target;
				Device targetDevice = (Device) first;
				String error = (String) second;
				boolean ok = flag;
				if (fragment.binding == null) {
					return;
				}
				String message;
				if (ok) {
					message = fragment.getString(R.string.modern_interconnect_cast_started, targetDevice.name);
				} else if (TextUtils.isEmpty(error)) {
					fragment.showToast(R.string.modern_interconnect_cast_service_unavailable);
					return;
				} else {
					message = fragment.getString(R.string.modern_interconnect_cast_start_failed, error);
				}
				Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
