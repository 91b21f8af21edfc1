package com.elreto.diplus.databinding;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

/**
 * Holds the calendar popup: the month label, next and previous buttons, and a grid of days.
 */
public final class ModernVideoCalendarPopupBinding implements ViewBinding {
    @NonNull public final LinearLayout rootLayout;

    @NonNull public final MaterialButton nextButton;

    @NonNull public final GridLayout dayGrid;

    @NonNull public final MaterialButton previousButton;

    @NonNull public final TextView monthText;

    /**
     * Next comes before previous here. Both are MaterialButtons, so reversing them still compiles.
     */
    public ModernVideoCalendarPopupBinding(@NonNull LinearLayout rootLayout,
        @NonNull MaterialButton nextButton, @NonNull MaterialButton previousButton,
        @NonNull GridLayout dayGrid, @NonNull TextView monthText) {
        this.rootLayout = rootLayout;
        this.nextButton = nextButton;
        this.dayGrid = dayGrid;
        this.previousButton = previousButton;
        this.monthText = monthText;
    }

    /**
     * The outer layout is the root.
     */
    @Override
    @NonNull
    public final View getRoot() {
        return rootLayout;
    }
}
