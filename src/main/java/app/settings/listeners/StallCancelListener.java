/*
 * A dialog cancel listener that does nothing when the dialog is cancelled.
 */
package app.settings.listeners;

import android.content.DialogInterface;

public final class StallCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
    }
}
