package com.elreto.diplus.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Holds the settings search dialog: an input, a result list with empty text, and a close button.
 */
public final class ModernSettingsSearchDialogBinding implements ViewBinding {
    @NonNull public final LinearLayout rootLayout;

    @NonNull public final TextInputEditText searchInput;

    @NonNull public final TextView emptyText;

    @NonNull public final RecyclerView resultList;

    @NonNull public final MaterialButton closeButton;

    @NonNull public final TextView titleText;

    /**
     * Two TextView parameters sit close together, so the empty text and the title can be swapped
     * without a compile error.
     */
    public ModernSettingsSearchDialogBinding(@NonNull LinearLayout rootLayout,
        @NonNull MaterialButton closeButton, @NonNull TextView emptyText,
        @NonNull TextView titleText, @NonNull RecyclerView resultList,
        @NonNull TextInputEditText searchInput) {
        this.rootLayout = rootLayout;
        this.searchInput = searchInput;
        this.emptyText = emptyText;
        this.resultList = resultList;
        this.closeButton = closeButton;
        this.titleText = titleText;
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
