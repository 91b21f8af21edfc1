package observer;

import androidx.lifecycle.Observer;

import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;

/**
 * Observer of the theme editor model's revision (kind 1): each new revision refreshes the editor's
 * views.
 */
public final class ScopeClickListener implements Observer<Object> {
    public final Object target;
    public final int kind;

    public ScopeClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onChanged(Object value) {
        KzbEditorDialogFragment fragment = (KzbEditorDialogFragment) target;
        if (fragment.binding != null) {
            fragment.refreshUi();
        }
    }
}
