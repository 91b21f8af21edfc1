/*
 * Click listener that runs the Runnable given at construction on each click.
 */
package com.elreto.diplus.ui.modern.setting;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {
    public final int index;
    public final Runnable action;

    @Override
    public final void onClick(View view) {
        // Every variant just runs the wrapped action.
        action.run();
    }

    public RunnableClickListener(int index, Runnable action) {
        this.index = index;
        this.action = action;
    }
}
