/*
 * Routes a click to one of four dialog actions chosen by an integer code fixed at construction, so
 * one listener class can serve several buttons.
 */
package com.elreto.diplus.ui.modern.usage;

import android.view.View;

public final class ClickActionListener implements View.OnClickListener {
    public final BatteryCellDialogFragment fragment;
    public final int action;
    public ClickActionListener(BatteryCellDialogFragment fragment, int action) { this.action = action; this.fragment = fragment; }
    @Override public void onClick(View view) {
        switch (action) {
            case 0: fragment.startRead(true); break;
            case 1: fragment.dismiss(); break;
            case 2: fragment.scrollToExtreme(true); break;
            // Any code other than 0, 1 or 2 lands here, including negative ones.
            default: fragment.scrollToExtreme(false); break;
        }
    }
}
