package com.elreto.diplus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Holds only the root ConstraintLayout and the bottom navigation bar, both set once in the
 * constructor.
 */
public final class ActivityNaviHostBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final BottomNavigationView bottomNav;

    /**
     * Both arguments are annotated non-null and are stored unchanged.
     */
    public ActivityNaviHostBinding(@NonNull ConstraintLayout rootView,
            @NonNull BottomNavigationView bottomNav) {
        this.rootView = rootView;
        this.bottomNav = bottomNav;
    }

    /**
     * Returns the ConstraintLayout root, the parent of bottomNav.
     */
    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }
}
