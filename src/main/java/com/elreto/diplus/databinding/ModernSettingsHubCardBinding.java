/*
 * A settings hub card binding made through its public constructor, with no inflate or bind. It
 * keeps the card and its title text view, and getRoot returns the card.
 */
package com.elreto.diplus.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;

public final class ModernSettingsHubCardBinding implements ViewBinding {
    @NonNull public final MaterialCardView rootCard;

    @NonNull public final TextView titleText;

    public ModernSettingsHubCardBinding(@NonNull MaterialCardView rootCard,
        @NonNull TextView titleText, @NonNull TextView secondExtraText,
        @NonNull TextView firstExtraText) {
        this.rootCard = rootCard;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootCard;
    }
}
