package com.elreto.diplus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Declares no view fields and no constructor, so it holds no view references.
 */
public final class ActivityPlayer2Binding implements ViewBinding {
    @Override
    @NonNull
    public final View getRoot() {
        return null;
    }
}
