package com.elreto.diplus.ui.modern.setting;

import android.content.DialogInterface;

/**
 * Wraps a Runnable as a dialog button listener, as RunnableClickListener does for views; the
 * index is stored but never read.
 */
public final class RunnableClickListener2 implements DialogInterface.OnClickListener {
    public final int index;
    public final Runnable action;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        action.run();
    }

    public RunnableClickListener2(int index, Runnable action) {
        this.index = index;
        this.action = action;
    }
}
