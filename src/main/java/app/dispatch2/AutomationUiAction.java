package app.dispatch2;

import com.elreto.diplus.R;
import com.elreto.diplus.databinding.ModernAutomationSettingsDialogBinding;
import com.elreto.diplus.ui.modern.setting.ModernAutomationSettingsDialogFragment;
import com.elreto.logic.automation.FisheyeAutomationConfig;

/**
 * Runs on the UI thread after a fisheye quick rule was saved (HostActionTask mode 2): kind 2 shows
 * the config the host now holds (null when unreadable) and whether the save went through. A
 * dialog whose view was rebuilt meanwhile (another binding) is left alone.
 */
public final class AutomationUiAction implements Runnable {
    public final int kind;
    public final ModernAutomationSettingsDialogFragment fragment;
    public final ModernAutomationSettingsDialogBinding binding;
    public final FisheyeAutomationConfig config;
    public final boolean success;

    public AutomationUiAction(ModernAutomationSettingsDialogFragment fragment, ModernAutomationSettingsDialogBinding binding,
            FisheyeAutomationConfig config, boolean success, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.binding = binding;
        this.config = config;
        this.success = success;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                if (fragment.binding != binding) {
                    return;
                }
                fragment.fisheyeLoading = false;
                fragment.fisheyeConfig = config;
                if (success) {
                    fragment.fisheyeStatusMessage = R.string.fisheye_quick_saved;
                } else {
                    fragment.fisheyeStatusMessage = config == null ? R.string.fisheye_auto_unavailable : R.string.fisheye_auto_save_failed;
                }
                fragment.refreshFisheyeQuick();
                return;
            }
        }
    }
}
