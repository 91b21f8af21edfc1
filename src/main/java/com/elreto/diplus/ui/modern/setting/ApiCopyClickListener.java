/*
 * Copies the stored text to the system clipboard when a dialog button is pressed, then shows a
 * confirmation toast; kind 0 labels the clip "HTTPAPI" and shows the API-copied message, while
 * every other kind labels it "DiPlus API" and shows the docs-copied message.
 */
package com.elreto.diplus.ui.modern.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;

import com.elreto.diplus.R;

public final class ApiCopyClickListener implements DialogInterface.OnClickListener {
    // Selects which text is copied.
    public final int kind;
    public final ModernInterconnectSettingsDialogFragment fragment;
    public final String text;

    /**
     * The which argument is ignored, so every button bound to one instance copies the same text.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int kind = this.kind;
        String text = this.text;
        ModernInterconnectSettingsDialogFragment fragment = this.fragment;
        switch (kind) {
            // The clipboard service is looked up through requireContext, which throws
            // IllegalStateException if the fragment is no longer attached when the button is
            // pressed.
            case 0:
                ((ClipboardManager) fragment.requireContext().getSystemService("clipboard"))
                        .setPrimaryClip(ClipData.newPlainText("HTTPAPI", text));
                fragment.showToast(R.string.modern_interconnect_api_copied);
                return;
            default:
                ((ClipboardManager) fragment.requireContext().getSystemService("clipboard"))
                        .setPrimaryClip(ClipData.newPlainText("DiPlus API", text));
                fragment.showToast(R.string.modern_interconnect_api_docs_copied);
                return;
        }
    }

    public ApiCopyClickListener(ModernInterconnectSettingsDialogFragment fragment, String text, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.text = text;
    }
}
