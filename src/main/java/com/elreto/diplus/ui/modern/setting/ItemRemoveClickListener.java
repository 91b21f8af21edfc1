package com.elreto.diplus.ui.modern.setting;

import android.content.DialogInterface;

import com.elreto.diplus.R;
import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;
import com.elreto.diplus.ui.theme.KzbEditorModel;

/**
 * Neutral button of the theme editor's background dialog: scope 0 removes the main background,
 * scope 1 or 2 drops that screen's own image so it inherits the main one.
 */
public final class ItemRemoveClickListener implements DialogInterface.OnClickListener {
    public final KzbEditorDialogFragment fragment;
    public final int scope;
    public final int kind;

    public ItemRemoveClickListener(KzbEditorDialogFragment fragment, int scope, int kind) {
        this.fragment = fragment;
        this.scope = scope;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        KzbEditorModel model = fragment.model;
        int scope = this.scope;
        // Ignored while the model is busy or has no document open, as for a picked file.
        if (!model.busy && model.document != null) {
            model.recordUndo();
            model.runTask(() -> {
                model.document.setScreenImage(scope, null);
                // The saved draft no longer names the removed image's file.
                if (scope == 0) model.backgroundFile = null; else model.backgroundNames[scope - 1] = null;
            }, R.string.theme_background_done, R.string.theme_image_error);
        }
    }
}
