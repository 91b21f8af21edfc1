package com.elreto.diplus.castremote.client.view;

import android.view.WindowManager;

import androidx.viewbinding.ViewBinding;

/** A floating layer of the cast-remote client: its inflated views and its window layout. */
public final class FloatingLayer {
    public final ViewBinding binding;
    public final WindowManager.LayoutParams layoutParams;

    public FloatingLayer(ViewBinding binding, WindowManager.LayoutParams layoutParams) {
        this.binding = binding;
        this.layoutParams = layoutParams;
    }
}
