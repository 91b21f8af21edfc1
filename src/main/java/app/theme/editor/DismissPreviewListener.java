/*
 * Pushes the held RenderSettings back into the preview when a dialog is dismissed, unless the
 * shared lock flag is set at that moment.
 */
package app.theme.editor;

import android.content.DialogInterface;

import com.elreto.diplus.display.theme.RenderSettings;
import com.elreto.diplus.ui.theme.KzbPreviewView;

public final class DismissPreviewListener implements DialogInterface.OnDismissListener {

    /**
     * A one-element array, so whoever shares it can set or clear the lock after construction; it
     * is read only when the dialog is dismissed.
     */
    public final boolean[] locked;
    public final KzbPreviewView preview;
    public final RenderSettings state;

    public DismissPreviewListener(boolean[] locked, KzbPreviewView preview, RenderSettings state)
    {
        this.locked = locked;
        this.preview = preview;
        this.state = state;
    }

    @Override
    public final void onDismiss(DialogInterface dialog)
    {
        if (!this.locked[0]) {
            this.preview.setPreviewState(this.state);
        }
    }
}
