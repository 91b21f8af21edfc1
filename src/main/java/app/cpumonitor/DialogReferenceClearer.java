/*
 * Clears state when a dialog is dismissed; kind chooses the type of target and what extra holds.
 */
package app.cpumonitor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.elreto.diplus.ui.modern.ModernShellFragment;

// Shared dismiss listener: kinds 0 and 1 clear the owner's reference to the dismissed dialog,
// the default kind clears an ImageView and recycles its Bitmap.
public final class DialogReferenceClearer implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;
    public final Object extra;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Object bitmap;
        switch (this.kind) {
        case 0:
            CpuMonitorController controller = (CpuMonitorController) target;
            AlertDialog stopDialog = (AlertDialog) extra;
            // Cleared only if the field still refers to this dialog, so dismissing an older dialog
            // never drops a newer one.
            if (controller.stopDialog == stopDialog) {
                controller.stopDialog = null;
            }
            break;
        case 1:
            ModernShellFragment owner = (ModernShellFragment) target;
            Dialog target2 = (Dialog) extra;
            // The same identity check as kind 0, applied to the fragment's dialog field.
            if (owner.dialog == target2) {
                owner.dialog = null;
            }
            break;
        default:
            ((ImageView) target).setImageDrawable(null);
            bitmap = extra;
            if (!((Bitmap) bitmap).isRecycled()) {
                ((Bitmap) bitmap).recycle();
            }
            break;
        }
    }

    public DialogReferenceClearer(int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }
}
