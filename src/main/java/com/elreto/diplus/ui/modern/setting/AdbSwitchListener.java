/*
 * Moves an ADB switch change off the UI thread. On each checked change it marks the fragment busy
 * and refreshes the UI. It then hands the new state, with its captured mode, supplier, setting
 * callback and enable flag, to an AdbSwitchTask on the fragment's executor. The fragment's busy
 * flag is shared state that drops further changes while set; this listener never clears it.
 */
package com.elreto.diplus.ui.modern.setting;

import android.widget.CompoundButton;

import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

/** ADB 开关切换监听：在后台执行器中执行切换（AdbSwitchTask）。 */
public final class AdbSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final ModernAdbSetupDialogFragment fragment;
    public final int mode;
    public final BooleanSupplier enabledSupplier;
    public final ModernAdbSetupDialogFragment.BoolCallback setting;
    public final boolean enable;

    public AdbSwitchListener(ModernAdbSetupDialogFragment fragment, int mode,
                      BooleanSupplier enabledSupplier,
                      ModernAdbSetupDialogFragment.BoolCallback setting, boolean enable) {
        this.fragment = fragment;
        this.mode = mode;
        this.enabledSupplier = enabledSupplier;
        this.setting = setting;
        this.enable = enable;
    }

    @Override
    public final void onCheckedChanged(CompoundButton view, boolean checked) {
        int m = mode;
        BooleanSupplier s = enabledSupplier;
        ModernAdbSetupDialogFragment.BoolCallback c = setting;
        boolean e = enable;
        // While busy, a change returns here without even a refresh.
        if (fragment.busy) return;
        ExecutorService executor = fragment.executor;
        // With no live executor the change is not applied; refresh lets the fragment redraw from
        // its own state.
        if (executor == null || executor.isShutdown()) {
            fragment.refresh();
            return;
        }
        // Set before refresh so the redraw already sees the busy state.
        fragment.busy = true;
        fragment.refresh();
        executor.execute(new AdbSwitchTask(fragment, c, checked, e, s, m));
    }
}
