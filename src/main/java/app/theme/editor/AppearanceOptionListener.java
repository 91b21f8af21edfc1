package app.theme.editor;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.elreto.diplus.display.theme.KzbLayers;
import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;

import java.util.List;

/**
 * Click handler for two editor dialog buttons; kind picks how the untyped fields are cast.
 * 3: a layer dialog's images button (first: the editor, second: the layer dialog, third: the
 * layer): closes the dialog and picks a file to replace that layer's image;
 * 4: the simulation dialog's OK button (first: its number inputs, second: the keep flag, third:
 * the dialog): closes it keeping the preview state, unless an input shows an error.
 */
public final class AppearanceOptionListener implements View.OnClickListener {
    public final Object first;
    public final int kind;
    public final Object second;
    public final Object third;

    public AppearanceOptionListener(Object first, int kind, Object second, Object third) {
        this.first = first;
        this.kind = kind;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 3: {
                KzbEditorDialogFragment fragment = (KzbEditorDialogFragment) first;
                AlertDialog dialog = (AlertDialog) second;
                KzbLayers.LayerItem layer = (KzbLayers.LayerItem) third;
                dialog.dismiss();
                // The layer id is the token chooseBackgroundFile passes on, so the picked file
                // replaces this layer's image instead of adding a new layer.
                fragment.backgroundPath = layer.id;
                if (ContextCompat.checkSelfPermission(fragment.requireContext(), "android.permission.READ_EXTERNAL_STORAGE") == 0) {
                    fragment.chooseBackgroundFile();
                } else {
                    fragment.backgroundPermissionLauncher.launch("android.permission.READ_EXTERNAL_STORAGE");
                }
                return;
            }
            default: {
                List<TextInputLayout> inputs = (List<TextInputLayout>) first;
                boolean[] keep = (boolean[]) second;
                AlertDialog dialog = (AlertDialog) third;
                // An input still showing its range error keeps the dialog open.
                for (TextInputLayout input : inputs) {
                    if (input.getError() != null) {
                        return;
                    }
                }
                // Set before dismiss so the dismiss listener does not restore the earlier state.
                keep[0] = true;
                dialog.dismiss();
            }
        }
    }
}
