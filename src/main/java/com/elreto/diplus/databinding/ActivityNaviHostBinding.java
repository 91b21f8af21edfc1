/*
 * Binds the activity_navi_host layout, through inflate or bind, to its ConstraintLayout root and
 * the bottomNav view found beneath it.
 */
package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elreto.diplus.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Binding for the launcher's host screen: the root layout that hosts the navigation fragment, and
 * the bottom navigation bar.
 */
public final class ActivityNaviHostBinding implements ViewBinding {
    /**
     * Named rootLayout rather than rootView. It is the view bind received, cast to
     * ConstraintLayout, and getRoot returns it.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final BottomNavigationView bottomNav;

    public ActivityNaviHostBinding(@NonNull ConstraintLayout rootLayout,
            @NonNull BottomNavigationView bottomNav) {
        this.rootLayout = rootLayout;
        this.bottomNav = bottomNav;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ActivityNaviHostBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_navi_host, null, false));
    }

    @NonNull
    public static ActivityNaviHostBinding bind(@NonNull View rootView) {
        // With a single lookup, the message is built inline instead of through a helper. An absent
        // bottomNav throws NullPointerException naming that id, and a root that is not a
        // ConstraintLayout throws ClassCastException at the cast below.
        BottomNavigationView bottomNav = ViewBindings.findChildViewById(rootView, R.id.bottomNav);
        if (bottomNav == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(R.id.bottomNav)));
        }
        return new ActivityNaviHostBinding((ConstraintLayout) rootView, bottomNav);
    }
}
