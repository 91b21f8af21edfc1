/*
 * Gates a tap on an ADB settings switch: the permission and blocked flags are captured once at
 * construction, and onClick either shows an explanatory toast or flips the switch. Flipping goes
 * through SwitchMaterial.toggle, so a checked-change listener set on that switch runs just as it
 * would for a user change.
 */
package com.elreto.diplus.ui.modern.setting;

import android.view.View;
import android.widget.Toast;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.elreto.diplus.R;

/** 开关点击转发：权限/可写状态校验后再触发实际切换。 */
public final class AdbPermissionClickListener implements View.OnClickListener {
    public final ModernAdbSetupDialogFragment fragment;
    /**
     * Snapshot taken when the listener is built; a later permission grant has no effect unless a
     * new listener is installed.
     */
    public final boolean hasPermission;
    public final boolean blocked;
    public final SwitchMaterial toggle;

    public AdbPermissionClickListener(ModernAdbSetupDialogFragment fragment, boolean hasPermission,
                               boolean blocked, SwitchMaterial toggle) {
        this.fragment = fragment;
        this.hasPermission = hasPermission;
        this.blocked = blocked;
        this.toggle = toggle;
    }

    @Override
    public final void onClick(View view) {
        // The permission check comes first, so with hasPermission false and blocked true the user
        // sees the permission toast, not the blocked one.
        if (!hasPermission) {
            Toast.makeText(fragment.requireContext(),
                    R.string.modern_adb_switch_permission_required, Toast.LENGTH_LONG).show();
        } else if (!blocked) {
            fragment.getClass();
            SwitchMaterial s = toggle;
            // A disabled switch is left unchanged, and no toast explains why.
            if (s.isEnabled()) {
                s.toggle();
            }
        } else {
            Toast.makeText(fragment.requireContext(), R.string.modern_adb_5555_disable_blocked,
                    Toast.LENGTH_LONG).show();
        }
    }
}
