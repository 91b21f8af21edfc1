/*
 * Holds one click handler shared by three kinds of dialog buttons, with the index choosing how the
 * three untyped fields are cast and used. Index 0 opens a key-control action picker. Index 1
 * guards a one-shot action with a shared flag. Any other index closes a device dialog and opens a
 * delete confirmation in its place.
 */
package com.elreto.diplus.ui.modern.setting;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elreto.diplus.R;
import com.elreto.diplus.castremote.common.Device;

public final class DialogClickListener implements View.OnClickListener {
        public final int index;
        /**
         * The fields have no fixed types; each branch of onClick casts them, so the constructor
         * arguments must match the chosen index or a ClassCastException follows.
         */
        public final Object first;
        public final Object second;
        public final Object third;

        public DialogClickListener(Object first, int index, Object second, Object third) {
            this.index = index;
            this.first = first;
            this.second = second;
            this.third = third;
        }

        @Override // android.view.View.OnClickListener
        public final void onClick(View view) {
            switch (this.index) {
                case 0:
                    ((ModernKeyControlsDialogFragment) this.first).showActionPicker((ModernKeyControlsDialogFragment.ControlSlot) this.second, (ModernKeyControlsDialogFragment.Gesture) this.third);
                    return;
                case 1:
                    int[] state = (int[]) this.first;
                    Runnable[] runnables = (Runnable[]) this.second;
                    AppCompatDialog pendingDialog = (AlertDialog) this.third;
                    // state[0] is a one-element flag. The first click sets it to 1 and runs
                    // runnables[0], and every later click only dismisses the dialog, so this path
                    // runs the action at most once per flag array.
                    if (state[0] != 0) {
                        pendingDialog.dismiss();
                        return;
                    } else {
                        state[0] = 1;
                        runnables[0].run();
                        return;
                    }
                default:
                    Fragment interconnectFragment = (ModernInterconnectSettingsDialogFragment) this.first;
                    AppCompatDialog alertDialog = (AlertDialog) this.second;
                    Device device = (Device) this.third;
                    // The current dialog is closed before the confirmation is built. Cancel has no
                    // listener and just closes the confirmation, while the positive button's
                    // handler receives the fragment and the device.
                    alertDialog.dismiss();
                    new MaterialAlertDialogBuilder(interconnectFragment.requireContext(), R.style.ThemeOverlay_DiPlus_ModernSettingsDialog)
                            .setTitle(R.string.modern_interconnect_device_delete_title)
                            .setMessage(R.string.modern_interconnect_device_delete_desc)
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(R.string.modern_interconnect_device_delete,
                            new androidx.media3.ui.o_2(7, interconnectFragment, device)).show();
                    return;
            }
        }
    }
