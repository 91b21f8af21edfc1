/*
 * Runs one deferred action on a recording settings fragment, with kind choosing which one and
 * value used as its argument. Kind 0 treats value as a string resource and shows it as a toast,
 * then refreshes the UI. Kind 1 highlights the search target whose title resource is value. Any
 * other kind stores value as the stall-sentry N.
 */
package com.elreto.diplus.ui.modern.setting;

import com.elreto.diplus.databinding.ModernRecordingSettingsDialogBinding;

public final class RecordingSettingsRunnable implements Runnable {
    // Selects which action this instance performs.
    public final int kind;
    public final ModernRecordingSettingsDialogFragment fragment;
    public final int value;

    @Override
    public final void run() {
        int kind = this.kind;
        int value = this.value;
        ModernRecordingSettingsDialogFragment fragment = this.fragment;
        switch (kind) {
            case 0:
                // Here value is a string resource id, which getString resolves before the toast is
                // shown.
                fragment.showToast(fragment.getString(value));
                fragment.refreshUi();
                return;
            case 1:
                {
                    ModernRecordingSettingsDialogBinding binding = fragment.binding;
                    // A null binding skips the highlight and leaves targetTitle set.
                    if (binding != null) {
                        int highlightColor = fragment.accentColor;
                        int strokeWidth = fragment.dp(2);
                        // The target is cleared once it is highlighted, so later renders do not
                        // scroll back to it; a failed attempt leaves it for the next render.
                        if (SettingsSearchTargets.highlight(binding.rootView, value, highlightColor, strokeWidth)) {
                            fragment.targetTitle = 0;
                        }
                    }
                    return;
                }
            default:
                // This branch writes only the state field and calls neither applyPendingSettings
                // nor refreshUi.
                fragment.activity.state.setStallSentryN(value);
                return;
        }
    }

    /**
     * The constructor takes value before kind, in a different order from the fields.
     */
    public RecordingSettingsRunnable(ModernRecordingSettingsDialogFragment fragment, int value, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.value = value;
    }
}
