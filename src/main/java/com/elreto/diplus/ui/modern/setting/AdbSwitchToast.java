/*
 * Runs on the UI thread after an ADB switch attempt: it clears the fragment's busy flag, refreshes
 * the fragment and shows a long toast with the read-back state and whether it matched the request.
 */
package com.elreto.diplus.ui.modern.setting;

import android.content.Context;
import android.widget.Toast;

import com.elreto.diplus.R;

public final class AdbSwitchToast implements Runnable {
    public final boolean enabled;
    public final int labelRes;
    public final ModernAdbSetupDialogFragment fragment;
    public final boolean expected;

    public AdbSwitchToast(final ModernAdbSetupDialogFragment fragment, final boolean enabled, final boolean expected, final int labelRes) {
        this.fragment = fragment;
        this.enabled = enabled;
        this.expected = expected;
        this.labelRes = labelRes;
    }

    @Override
    public final void run() {
        final ModernAdbSetupDialogFragment fragment = this.fragment;
        // Everything is skipped when the fragment's view binding is gone or the fragment is no
        // longer added, so busy keeps its value.
        if (fragment.binding != null && fragment.isAdded()) {
            fragment.busy = false;
            fragment.refresh();
            final Context context = fragment.requireContext();
            final boolean enabled = this.enabled;
            final boolean expected = this.expected;
            final String string = fragment.getString(this.labelRes);
            int n;
            if (enabled) {
                n = R.string.modern_adb_switch_state_on;
            }
            else {
                n = R.string.modern_adb_switch_state_off;
            }
            // Example: expected true with enabled false gives the not-applied text, formatted with
            // the label and the off-state string. A duration of 1 is Toast.LENGTH_LONG.
            Toast.makeText(context, (CharSequence)fragment.getString((enabled == expected) ? R.string.modern_adb_switch_verified : R.string.modern_adb_switch_not_applied, new Object[]{string, fragment.getString(n)}), 1).show();
        }
    }
}
