/*
 * Writes each checkbox toggle of a multi-choice dialog into the boolean array at the item's
 * position, so any code holding the same array sees the current selection.
 */
package com.elreto.diplus.ui.modern.usage;

import android.content.DialogInterface;

public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final boolean[] checked;

    public MultiChoiceListener(boolean[] checked) { this.checked = checked; }

    @Override public void onClick(DialogInterface dialog, int which, boolean isChecked) { checked[which] = isChecked; }
}
