/*
 * Forwards a switch's checked state to one of four preview toggles on the editor fragment, chosen
 * by the mode given at construction.
 */
package app.theme.editor;

import android.widget.CompoundButton;

import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;

public final class ThemeSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final KzbEditorDialogFragment fragment;
    public final int mode;

    public ThemeSwitchListener(KzbEditorDialogFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (mode) {
            case 0 -> fragment.binding.preview.setMapPreview(checked);
            case 1 -> fragment.binding.preview.setHiddenData(checked);
            case 2 -> fragment.binding.preview.setAllIcons(checked);
            // Any mode other than 0, 1 or 2 lands here, so a new mode needs its own case.
            default -> fragment.binding.preview.setIsolateSelection(checked);
        }
    }
}
