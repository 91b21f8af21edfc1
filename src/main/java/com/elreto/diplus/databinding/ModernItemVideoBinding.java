package com.elreto.diplus.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;

/**
 * Binding for one video list item card.
 */
public final class ModernItemVideoBinding implements ViewBinding {
    @NonNull public final MaterialCardView rootCard;

    @NonNull public final TextView durationText;

    @NonNull public final CheckBox selectCheckBox;

    @NonNull public final ImageView thumbnailImage;

    @NonNull public final TextView titleText;

    @NonNull public final TextView subtitleText;

    @NonNull public final TextView dateText;

    /**
     * Four TextView parameters come in a row, so a misordered call still compiles but shows text
     * in the wrong view.
     */
    public ModernItemVideoBinding(@NonNull MaterialCardView rootCard,
        @NonNull TextView durationText, @NonNull TextView titleText,
        @NonNull TextView subtitleText, @NonNull CheckBox selectCheckBox,
        @NonNull TextView dateText, @NonNull ImageView thumbnailImage) {
        this.rootCard = rootCard;
        this.durationText = durationText;
        this.selectCheckBox = selectCheckBox;
        this.thumbnailImage = thumbnailImage;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.dateText = dateText;
    }

    /**
     * The card itself is returned as the root.
     */
    @Override
    @NonNull
    public final View getRoot() {
        return rootCard;
    }
}
