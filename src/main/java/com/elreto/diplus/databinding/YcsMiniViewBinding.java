/*
 * A mini view binding built only through its public constructor, with no inflate or bind. It keeps
 * the FrameLayout root and returns it from getRoot.
 */
package com.elreto.diplus.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class YcsMiniViewBinding implements ViewBinding {
    @NonNull public final FrameLayout rootFrame;

    public YcsMiniViewBinding(@NonNull FrameLayout rootFrame, @NonNull ImageView secondImage,
        @NonNull ImageView firstImage) {
        this.rootFrame = rootFrame;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootFrame;
    }
}
