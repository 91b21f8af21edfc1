package com.elreto.diplus.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;

/**
 * Binding for one usage alarm row, a card nested inside a card.
 */
public final class ModernUsageAlarmRowBinding implements ViewBinding {
    @NonNull public final MaterialCardView rootCard;

    @NonNull public final TextView statusText;

    @NonNull public final TextView timeText;

    @NonNull public final MaterialCardView innerCard;

    @NonNull public final View divider;

    @NonNull public final TextView titleText;

    @NonNull public final TextView valueText;

    /**
     * Takes two MaterialCardViews: the first is the root and the third argument is the inner card.
     * Four TextViews are spread across the list, so order matters.
     */
    public ModernUsageAlarmRowBinding(@NonNull MaterialCardView rootCard,
        @NonNull TextView statusText, @NonNull MaterialCardView innerCard,
        @NonNull TextView timeText, @NonNull TextView titleText, @NonNull View divider,
        @NonNull TextView valueText) {
        this.rootCard = rootCard;
        this.statusText = statusText;
        this.timeText = timeText;
        this.innerCard = innerCard;
        this.divider = divider;
        this.titleText = titleText;
        this.valueText = valueText;
    }

    /**
     * Returns the outer card, never the inner one.
     */
    @Override
    @NonNull
    public final View getRoot() {
        return rootCard;
    }
}
