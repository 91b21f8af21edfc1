/*
 * When one dialog is dismissed, this also closes the dialog held in dialogHolder[0]. Unless
 * cancelledFlag[0] is set, it then hands the selection set to onResult and applies previewState to
 * the preview. The one-element arrays are shared cells: the code that builds the dialogs can fill
 * or flip them after this listener exists, and the listener reads their current values at dismiss
 * time.
 */
package app.theme.editor;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.elreto.diplus.display.theme.RenderSettings;
import com.elreto.diplus.ui.theme.KzbPreviewView;

import java.util.HashSet;
import java.util.function.Consumer;

public final class SimulationDismissListener implements DialogInterface.OnDismissListener {
    public final boolean[] cancelledFlag;
    public final AlertDialog[] dialogHolder;
    public final RenderSettings previewState;
    public final HashSet selection;
    public final KzbPreviewView preview;
    public final Consumer onResult;

    public SimulationDismissListener(AlertDialog[] dialogHolder, boolean[] cancelledFlag, ThemeEditorConsumer onResult, HashSet selection, KzbPreviewView preview, RenderSettings previewState) {
        this.dialogHolder = dialogHolder;
        this.cancelledFlag = cancelledFlag;
        this.onResult = onResult;
        this.selection = selection;
        this.preview = preview;
        this.previewState = previewState;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        AppCompatDialog openEditor = dialogHolder[0];
        // dialogHolder[0] may still be null if the second dialog was never opened.
        if (openEditor != null) openEditor.dismiss();
        // A cancelled dismissal skips both the result and the preview update, so the preview keeps
        // its current state.
        if (!cancelledFlag[0]) {
            onResult.accept(selection);
            preview.setPreviewState(previewState);
        }
    }
}
