/*
 * A calendar popup binding made only through its public constructor. It holds the root, the month
 * label, the day grid and the previous and next month buttons, and getRoot returns the root
 * layout.
 */
package com.elreto.diplus.databinding;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

public final class ModernVideoCalendarPopupBinding implements ViewBinding {
    @NonNull public final LinearLayout rootLayout;

    @NonNull public final MaterialButton btnNextMonth;

    @NonNull public final GridLayout calendarGrid;

    @NonNull public final MaterialButton btnPreviousMonth;

    @NonNull public final TextView txtMonth;

    /**
     * The arguments come as next button, previous button, grid, then month label, which is not the
     * field order. The two MaterialButton arguments share a type, so swapping them still compiles.
     */
    public ModernVideoCalendarPopupBinding(@NonNull LinearLayout rootLayout,
        @NonNull MaterialButton btnNextMonth, @NonNull MaterialButton btnPreviousMonth,
        @NonNull GridLayout calendarGrid, @NonNull TextView txtMonth) {
        this.rootLayout = rootLayout;
        this.btnNextMonth = btnNextMonth;
        this.calendarGrid = calendarGrid;
        this.btnPreviousMonth = btnPreviousMonth;
        this.txtMonth = txtMonth;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootLayout;
    }
}
