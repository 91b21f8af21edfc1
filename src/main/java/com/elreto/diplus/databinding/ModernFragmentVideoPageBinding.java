package com.elreto.diplus.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * Holds one video page: a list, its empty and loading states, and three buttons.
 */
public final class ModernFragmentVideoPageBinding implements ViewBinding {
    @NonNull public final FrameLayout rootFrame;

    @NonNull public final MaterialButton firstButton;

    @NonNull public final LinearLayout contentLayout;

    @NonNull public final RecyclerView videoList;

    @NonNull public final TextView emptyText;

    @NonNull public final CircularProgressIndicator loadingIndicator;

    @NonNull public final MaterialButton secondButton;

    @NonNull public final MaterialButton thirdButton;

    /**
     * The three buttons share a type, so a wrong argument order goes unnoticed at compile time.
     * The list, empty text and indicator come after them.
     */
    public ModernFragmentVideoPageBinding(@NonNull FrameLayout rootFrame,
        @NonNull MaterialButton firstButton, @NonNull MaterialButton secondButton,
        @NonNull MaterialButton thirdButton,
        @NonNull CircularProgressIndicator loadingIndicator, @NonNull RecyclerView videoList,
        @NonNull TextView emptyText, @NonNull LinearLayout contentLayout) {
        this.rootFrame = rootFrame;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.loadingIndicator = loadingIndicator;
        this.videoList = videoList;
        this.emptyText = emptyText;
        this.contentLayout = contentLayout;
    }

    /**
     * The frame is the root, so the content layout sits inside it.
     */
    @Override
    @NonNull
    public final View getRoot() {
        return rootFrame;
    }
}
