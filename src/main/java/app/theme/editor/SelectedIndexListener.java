/*
 * Records the chosen spinner position as the fragment's stepIndex and does nothing else; clearing
 * the selection keeps the last value.
 */
package app.theme.editor;

import android.view.View;
import android.widget.AdapterView;

import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;

public final class SelectedIndexListener implements AdapterView.OnItemSelectedListener {

    public final KzbEditorDialogFragment fragment;

    public SelectedIndexListener(KzbEditorDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // The position is stored without checks, so stepIndex follows the adapter's indexing.
        this.fragment.stepIndex = position;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent)
    {
    }
}
