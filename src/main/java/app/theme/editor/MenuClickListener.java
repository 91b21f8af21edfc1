/*
 * Runs a menu action only while the fragment still has a view binding and the model is not busy.
 */
package app.theme.editor;

import android.view.MenuItem;

import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;

public final class MenuClickListener implements MenuItem.OnMenuItemClickListener {

    public final KzbEditorDialogFragment fragment;
    public final Runnable action;

    public MenuClickListener(KzbEditorDialogFragment fragment,
                             Runnable action)
    {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item)
    {
        KzbEditorDialogFragment fragment_ = this.fragment;
        Runnable r = this.action;
        if(fragment_.binding != null && !fragment_.model.busy) {
            r.run();
        }
        // Returns true even when the action was skipped, so the click is treated as handled either
        // way.
        return true;
    }
}
