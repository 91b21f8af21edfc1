package com.elreto.diplus.ui.modern.setting;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import app.qrcode.QrCodeEncoder;
import app.util.AppUtils;

public final class InterconnectSettingsActionTask implements Runnable {
    // Selects which interconnect settings action run() performs.
    public final int action;

    public final ModernInterconnectSettingsDialogFragment fragment;

    @Override /* java.lang.Runnable */
    public final void run() {
        int i = this.action;
        ModernInterconnectSettingsDialogFragment fragment = this.fragment;
        switch (i) {
            case 0:
                if (fragment.binding != null) {
                    fragment.binding.scrollView.scrollTo(0, 0);
                    return;
                }
                return;
            case 1: {
                fragment.showDeviceEditor(null);
                return;
            }
            case 2: {
                fragment.scanCastDevices();
                return;
            }
            case 3:
                if (fragment.binding != null) {
                    fragment.refreshScopeViews();
                    return;
                }
                return;
            case 4: {
                String[] items = {fragment.getString(com.elreto.diplus.R.string.modern_interconnect_gonc_compat), fragment.getString(com.elreto.diplus.R.string.modern_interconnect_gonc_direct)};
                int checkedItem = !fragment.activity.state.goncCompatMode ? 1 : 0;
                new MaterialAlertDialogBuilder(fragment.requireContext(), com.elreto.diplus.R.style.ThemeOverlay_DiPlus_ModernSettingsDialog)
                    .setTitle(com.elreto.diplus.R.string.modern_interconnect_gonc_mode).setSingleChoiceItems(items, checkedItem, new InterconnectClickListener(fragment, 3))
                    .setNegativeButton(17039360, (DialogInterface.OnClickListener) null).show();
                return;
            }
            case 5: {
                String key = fragment.activity.state.goncKey;
                if (TextUtils.isEmpty(key)) {
                    fragment.showToast(com.elreto.diplus.R.string.modern_interconnect_gonc_code_empty);
                    return;
                } else {
                    fragment.showImageDialog(com.elreto.diplus.R.string.modern_interconnect_gonc_code, key, QrCodeEncoder.encode(key, 320, -16777216), com.elreto.diplus.R.string.modern_interconnect_qr_demo_desc, false);
                    return;
                }
            }
            case 6: {
                new MaterialAlertDialogBuilder(fragment.requireContext(), com.elreto.diplus.R.style.ThemeOverlay_DiPlus_ModernSettingsDialog)
                    .setTitle(com.elreto.diplus.R.string.modern_interconnect_gonc_reset_title)
                    .setMessage(com.elreto.diplus.R.string.modern_interconnect_gonc_reset_desc).setNegativeButton(17039360, (DialogInterface.OnClickListener) null)
                    .setPositiveButton(com.elreto.diplus.R.string.modern_interconnect_gonc_reset, new InterconnectClickListener(fragment, 0)).show();
                return;
            }
            case 7: {
                InterconnectQrHelper.QrResult qrState = InterconnectQrHelper.buildQrState(fragment.activity);
                Bitmap bitmap = qrState.bitmap;
                if (bitmap == null) {
                    fragment.showToast(qrState.messageId);
                    return;
                }
                ViewGroup container = fragment.createPaddedColumn(22);
                TextView value = fragment.createValueText("", 11, com.elreto.diplus.R.color.modern_text_secondary, true);
                TextView version = fragment.createValueText("", 18, com.elreto.diplus.R.color.modern_text_primary, true);
                ImageView image = new ImageView(fragment.requireContext());
                image.setAdjustViewBounds(true);
                image.setContentDescription(fragment.getString(com.elreto.diplus.R.string.modern_interconnect_qly_binding_title));
                TextView hint = fragment.createValueText("", 10, com.elreto.diplus.R.color.modern_text_secondary, false);
                hint.setGravity(17);
                hint.setLineSpacing(0.0f, 1.18f);
                final int[] state = {0};
                LinearLayout actions = new LinearLayout(fragment.requireContext());
                actions.setOrientation(0);
                actions.setGravity(8388613);
                final MaterialButton back = fragment.createActionButton(com.elreto.diplus.R.string.modern_interconnect_qly_back, false, null);
                MaterialButton primary = fragment.createActionButton(com.elreto.diplus.R.string.modern_interconnect_qly_next, true, null);
                actions.addView(back, fragment.createButtonParams());
                actions.addView(primary, fragment.createButtonParams());
                container.addView(value);
                container.addView(version, fragment.createTopMarginParams(fragment.dpToPx(8)));
                int qrSize = fragment.dpToPx(238);
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(qrSize, qrSize);
                imageParams.gravity = 1;
                imageParams.topMargin = fragment.dpToPx(10);
                container.addView(image, imageParams);
                container.addView(hint, fragment.createTopMarginParams(fragment.dpToPx(8)));
                container.addView(actions, fragment.createTopMarginParams(fragment.dpToPx(12)));
                final Runnable[] refresher = new Runnable[1];
                refresher[0] = new InterconnectQualityUpdater(fragment, state, value, version, image, hint, primary, qrState.bitmap, back);
                final AlertDialog qualityDialog = new MaterialAlertDialogBuilder(fragment.requireContext(), com.elreto.diplus.R.style.ThemeOverlay_DiPlus_ModernSettingsDialog)
                    .setTitle(com.elreto.diplus.R.string.modern_interconnect_qly_binding_title).setView(container).create();
                fragment.editDialog = qualityDialog;
                fragment.editDialog.setOnDismissListener(new InterconnectDismissListener(fragment, qualityDialog, 0));
                back.setOnClickListener(new com.google.android.material.snackbar.a(8, state, refresher));
                primary.setOnClickListener(new DialogClickListener(state, 1, refresher, qualityDialog));
                refresher[0].run();
                qualityDialog.show();
                return;
            }
            case 8: {
                String label = AppUtils.getAppLabel(fragment.requireContext());
                if (TextUtils.isEmpty(label) || "".equals(label)) {
                    fragment.showToast(com.elreto.diplus.R.string.modern_interconnect_api_unavailable);
                    return;
                }
                String url = android.support.v4.media.a.m("", label, "");
                String key2 = fragment.activity.state.apiAuthorization;
                if (!TextUtils.isEmpty(key2)) {
                    url = Uri.parse(url).buildUpon().appendQueryParameter("", key2).build().toString();
                }
                fragment.showImageDialog(com.elreto.diplus.R.string.modern_interconnect_api_address, url, QrCodeEncoder.encode(url, 320, -16777216), com.elreto.diplus.R.string.modern_interconnect_qr_demo_desc, false);
                return;
            }
            case 9: {
                Bitmap bitmap2 = QrCodeEncoder.encode("", 320, -16777216);
                if (bitmap2 == null) {
                    fragment.showToast(com.elreto.diplus.R.string.modern_interconnect_api_docs_qr_failed);
                    return;
                } else {
                    fragment.showImageDialog(com.elreto.diplus.R.string.modern_interconnect_api_docs, "", bitmap2, com.elreto.diplus.R.string.modern_interconnect_api_docs_scan_hint, true);
                    return;
                }
            }
            case 10: {
                fragment.showApiCredential();
                return;
            }
            case 11:
                fragment.activity.state.setApiAuthorization(AppUtils.randomToken());
                fragment.activity.applyPendingSettings();
                fragment.showToast(com.elreto.diplus.R.string.modern_interconnect_api_generated);
                fragment.refreshScopeViews();
                fragment.showApiCredential();
                return;
            case 12: {
                TextInputLayout inputLayout = new TextInputLayout(fragment.requireContext(), null, com.google.android.material.R.attr.textInputOutlinedStyle);
                inputLayout.setHint(com.elreto.diplus.R.string.modern_interconnect_api_custom_hint);
                inputLayout.setHelperText(fragment.getString(com.elreto.diplus.R.string.modern_interconnect_api_custom_desc));
                inputLayout.setEndIconMode(1);
                TextInputEditText editText = new TextInputEditText(inputLayout.getContext());
                editText.setInputType(129);
                editText.setSingleLine(true);
                editText.setText(fragment.activity.state.apiAuthorization);
                inputLayout.addView(editText);
                int padding = fragment.dpToPx(20);
                inputLayout.setPadding(padding, fragment.dpToPx(8), padding, 0);
                final AlertDialog editDialog = new MaterialAlertDialogBuilder(fragment.requireContext(), com.elreto.diplus.R.style.ThemeOverlay_DiPlus_ModernSettingsDialog)
                    .setTitle(com.elreto.diplus.R.string.modern_interconnect_api_custom).setView(inputLayout)
                    .setNegativeButton(17039360, (DialogInterface.OnClickListener) null).setPositiveButton(com.elreto.diplus.R.string.modern_interconnect_device_save, (DialogInterface.OnClickListener) null).create();
                editDialog.setOnShowListener(new DialogShowListener2(fragment, editDialog, editText, inputLayout, 1));
                editDialog.show();
                return;
            }
            case 13: {
                new MaterialAlertDialogBuilder(fragment.requireContext(), com.elreto.diplus.R.style.ThemeOverlay_DiPlus_ModernSettingsDialog)
                    .setTitle(com.elreto.diplus.R.string.modern_interconnect_api_reset_title)
                    .setMessage(com.elreto.diplus.R.string.modern_interconnect_api_reset_desc).setNegativeButton(17039360, (DialogInterface.OnClickListener) null)
                    .setPositiveButton(com.elreto.diplus.R.string.modern_interconnect_api_reset, new InterconnectClickListener(fragment, 1)).show();
                return;
            }
            default: {
                new MaterialAlertDialogBuilder(fragment.requireContext(), com.elreto.diplus.R.style.ThemeOverlay_DiPlus_ModernSettingsDialog)
                    .setTitle(com.elreto.diplus.R.string.modern_interconnect_api_clear_title)
                    .setMessage(com.elreto.diplus.R.string.modern_interconnect_api_clear_desc).setNegativeButton(17039360, (DialogInterface.OnClickListener) null)
                    .setPositiveButton(com.elreto.diplus.R.string.modern_interconnect_api_clear, new InterconnectClickListener(fragment, 2)).show();
                return;
            }
        }
    }

    public InterconnectSettingsActionTask(ModernInterconnectSettingsDialogFragment fragment, int i) {
        this.action = i;
        this.fragment = fragment;
    }
}
