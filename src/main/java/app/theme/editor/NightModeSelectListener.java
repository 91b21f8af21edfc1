/*
 * Switches the editor's appearance mode from a spinner position, then rebuilds the property list
 * and redraws the overlay.
 */
package app.theme.editor;

import android.view.View;
import android.widget.AdapterView;

import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;

public final class NightModeSelectListener implements AdapterView.OnItemSelectedListener {

    public final KzbEditorDialogFragment fragment;

    public NightModeSelectListener(KzbEditorDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        KzbEditorDialogFragment fragment_ = this.fragment;
        // Choosing the current mode again does nothing, which avoids rebuilding the properties
        // needlessly.
        if (fragment_.appearanceMode == position) {
            return;
        }

        fragment_.appearanceMode = position;
        // Position 0 leaves the preview's night flag unchanged; 2 turns night on, and any other
        // nonzero position turns it off.
        if (position != 0) {
            fragment_.binding.preview.setNight(position == 2);
        }

        fragment_.populateProperties();
        fragment_.overlayView.invalidate();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent)
    {
    }
}
