package com.elreto.diplus.databinding;

import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;

/**
 * Binding for a usage group card, with a title above a grid of items.
 */
public final class ModernUsageGroupCardBinding implements ViewBinding {
    @NonNull public final MaterialCardView rootCard;

    @NonNull public final GridLayout itemGrid;

    @NonNull public final TextView titleText;

    /**
     * Parameters are the card, then the title, then the grid; each has a distinct type.
     */
    public ModernUsageGroupCardBinding(@NonNull MaterialCardView rootCard,
        @NonNull TextView titleText, @NonNull GridLayout itemGrid) {
        this.rootCard = rootCard;
        this.itemGrid = itemGrid;
        this.titleText = titleText;
    }

    /**
     * The card is the root.
     */
    @Override
    @NonNull
    public final View getRoot() {
        return rootCard;
    }
}
