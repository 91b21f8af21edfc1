/*
 * Carries out one action of the about dialog, chosen by the index fixed at construction, against
 * the ModernAboutDialogFragment it holds. Indexes 1 to 3 close the about dialog and open another
 * settings dialog on the same parent fragment manager. Index 4 shows a bundled privacy policy page
 * in a web view dialog, and 7 copies version text to the clipboard. Index 8 clears the
 * "diplus_beta" flag and every other unlisted index sets it; both then ask the fragment to refresh
 * its beta display.
 */
package com.elreto.diplus.ui.modern.setting;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elreto.diplus.R;
import com.elreto.diplus.databinding.ModernAboutDialogBinding;

import app.cpumonitor.ReleaseOnDismissListener;
import app.theme.ModernStyles;

public final class AboutDialogAction implements Runnable {
    public final int index;
    public final ModernAboutDialogFragment fragment;

    @Override
    public final void run() {
        // Any index outside 0 to 8 lands in default, so an index of 9 or -1 turns the beta flag
        // on.
        switch (index) {
            case 0 -> {
                ModernAboutDialogBinding binding = fragment.binding;
                // When the fragment holds no binding, the scroll back to the top is skipped.
                if (binding != null) {
                    binding.scrollView.scrollTo(0, 0);
                }
            }
            case 1 -> {
                DialogFragment next = new ModernRecordingSettingsDialogFragment();
                // The manager is fetched before dismiss(), because getParentFragmentManager throws
                // once the fragment is no longer attached to a manager.
                FragmentManager parentFragmentManager = fragment.getParentFragmentManager();
                fragment.dismiss();
                // dismiss() only schedules the removal, so running pending transactions here
                // removes the about dialog before the next dialog is added.
                parentFragmentManager.executePendingTransactions();
                next.show(parentFragmentManager, "modern_recording_settings");
            }
            case 2 -> {
                DialogFragment next = new ModernSystemSettingsDialogFragment();
                FragmentManager parentFragmentManager = fragment.getParentFragmentManager();
                fragment.dismiss();
                parentFragmentManager.executePendingTransactions();
                next.show(parentFragmentManager, "modern_system_settings");
            }
            case 3 -> {
                DialogFragment next = new ModernInterconnectSettingsDialogFragment();
                FragmentManager parentFragmentManager = fragment.getParentFragmentManager();
                fragment.dismiss();
                parentFragmentManager.executePendingTransactions();
                next.show(parentFragmentManager, "modern_interconnect_settings");
            }
            case 4 -> {
                WebView view = new WebView(fragment.requireContext());
                view.loadUrl("file:///android_asset/html/privacy_policy.html");
                Dialog dialog = new MaterialAlertDialogBuilder(fragment.requireContext(),
                        ModernStyles.getDialogTheme(fragment.requireContext()))
                        .setTitle(R.string.privacy_policy_title)
                        .setView(view)
                        .setPositiveButton(R.string.modern_recording_close, null)
                        .create();
                // The web view is handed to a ReleaseOnDismissListener, which is called when this
                // dialog goes away.
                dialog.setOnDismissListener(new ReleaseOnDismissListener(view, 1));
                dialog.show();
                // The window size is set after show() so it replaces the dialog's default layout.
                // On a 1080 by 2400 pixel display it becomes 928 by 1968, with each product
                // truncated by the int cast.
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setLayout((int) (fragment.getResources().getDisplayMetrics().widthPixels * 0.86F),
                            (int) (fragment.getResources().getDisplayMetrics().heightPixels * 0.82F));
                }
            }
            // Adds a row to the fragment built from a title, a notice text and an image resource.
            case 5 -> fragment.addActionRow(R.string.modern_about_qq_channel, R.string.modern_about_qq_channel_notice, R.drawable.qqpd);
            case 6 -> fragment.addActionRow(R.string.modern_about_appreciation, R.string.modern_about_appreciation_notice, R.drawable.zsm);
            case 7 -> {
                // Fills the copy format with a fixed version string, a number and a label. The
                // label is the beta text when "diplus_beta" is true, and the stable text
                // otherwise, including when the flag was never written.
                String text = fragment.getString(R.string.modern_about_version_copy_format, "2.0.0b9t7", 168,
                        fragment.getString(PreferenceManager.getDefaultSharedPreferences(fragment.requireContext())
                                .getBoolean("diplus_beta", false) ? R.string.modern_about_beta
                                : R.string.modern_about_stable));
                ((ClipboardManager) fragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(ClipData.newPlainText("DiPlus", text));
                Toast.makeText(fragment.requireContext(), R.string.modern_about_copied, Toast.LENGTH_SHORT).show();
            }
            case 8 -> {
                // apply() updates the in-memory preferences before returning, so a read made
                // during refreshBetaState already sees false.
                PreferenceManager.getDefaultSharedPreferences(fragment.requireContext()).edit()
                        .putBoolean("diplus_beta", false).apply();
                fragment.refreshBetaState();
            }
            default -> {
                PreferenceManager.getDefaultSharedPreferences(fragment.requireContext()).edit()
                        .putBoolean("diplus_beta", true).apply();
                fragment.refreshBetaState();
            }
        }
    }

    /**
     * The arguments come in the order fragment, index, the reverse of the field order.
     */
    public AboutDialogAction(ModernAboutDialogFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }
}
