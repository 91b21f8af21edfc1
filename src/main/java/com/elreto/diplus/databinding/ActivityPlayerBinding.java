/*
 * Binds layout activity_player to its FrameLayout root and the playerView child, through inflate
 * or bind.
 */
package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elreto.diplus.R;

/**
 * Binding for the video player screen (layout activity_player): a full-screen PlayerView.
 */
public final class ActivityPlayerBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;

    @NonNull
    public final PlayerView playerView;

    public ActivityPlayerBinding(@NonNull FrameLayout rootView, @NonNull PlayerView playerView) {
        this.rootView = rootView;
        this.playerView = playerView;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attach, leaving placement of the root to the caller.
     */
    @NonNull
    public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_player, null, false));
    }

    /**
     * Looks up playerView below the root and throws NullPointerException naming it if absent;
     * afterwards a root that is not a FrameLayout throws ClassCastException.
     * ActivityPlayer2Binding does the same for layout activity_player2.
     */
    @NonNull
    public static ActivityPlayerBinding bind(@NonNull View rootView) {
        PlayerView playerView = ViewBindings.findChildViewById(rootView, R.id.playerView);
        if (playerView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(R.id.playerView)));
        }
        return new ActivityPlayerBinding((FrameLayout) rootView, playerView);
    }
}
