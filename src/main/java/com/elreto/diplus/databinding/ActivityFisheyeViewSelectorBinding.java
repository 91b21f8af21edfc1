package com.elreto.diplus.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.elreto.diplus.ui.common.FisheyeSelectionOverlayView;
import com.elreto.diplus.ui.common.MyGLSurfaceView;

/**
 * Binding for the fisheye view selector screen. It holds two custom view types, MyGLSurfaceView
 * and FisheyeSelectionOverlayView, from the app's own ui.common package, so renaming or moving
 * those classes also breaks this file.
 */
public final class ActivityFisheyeViewSelectorBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final MaterialButton camera0Btn;

    /**
     * camera0Group and camera2Group are MaterialButtonToggleGroups, so a camera choice is read
     * from the group's checked button rather than from a single button field.
     */
    @NonNull
    public final MaterialButtonToggleGroup camera0Group;

    @NonNull
    public final MaterialButton camera1Btn;

    @NonNull
    public final MaterialButton camera2Btn;

    @NonNull
    public final TextView camera2Title;

    @NonNull
    public final MaterialButtonToggleGroup camera2Group;

    @NonNull
    public final TextView camera3Title;

    /**
     * glView is declared as the app's MyGLSurfaceView, not as a plain view, so callers can use its
     * own methods without a cast.
     */
    @NonNull
    public final MyGLSurfaceView glView;

    @NonNull
    public final FrameLayout glViewLayout;

    @NonNull
    public final FrameLayout glViewLayoutRight;

    @NonNull
    public final MaterialButton leftCamera0Btn;

    /**
     * The overlay is a separate view from glView, so anything drawn on the overlay does not change
     * what glView renders.
     */
    @NonNull
    public final FisheyeSelectionOverlayView overlayView;

    @NonNull
    public final TextView rightTitle;

    @NonNull
    public final MaterialButtonToggleGroup rightViewSelectGroup;

    @NonNull
    public final TextView rightYaw;

    /**
     * Sixteen views in a fixed order; several neighbours share a type, such as MaterialButton or
     * TextView, so swapped arguments still compile.
     */
    public ActivityFisheyeViewSelectorBinding(@NonNull LinearLayout rootView,
            @NonNull MaterialButton camera0Btn, @NonNull MaterialButtonToggleGroup camera0Group,
            @NonNull MaterialButton camera1Btn, @NonNull MaterialButton camera2Btn,
            @NonNull TextView camera2Title, @NonNull MaterialButtonToggleGroup camera2Group,
            @NonNull TextView camera3Title, @NonNull MyGLSurfaceView glView,
            @NonNull FrameLayout glViewLayout, @NonNull FrameLayout glViewLayoutRight,
            @NonNull MaterialButton leftCamera0Btn, @NonNull FisheyeSelectionOverlayView overlayView,
            @NonNull TextView rightTitle, @NonNull MaterialButtonToggleGroup rightViewSelectGroup,
            @NonNull TextView rightYaw) {
        this.rootView = rootView;
        this.camera0Btn = camera0Btn;
        this.camera0Group = camera0Group;
        this.camera1Btn = camera1Btn;
        this.camera2Btn = camera2Btn;
        this.camera2Title = camera2Title;
        this.camera2Group = camera2Group;
        this.camera3Title = camera3Title;
        this.glView = glView;
        this.glViewLayout = glViewLayout;
        this.glViewLayoutRight = glViewLayoutRight;
        this.leftCamera0Btn = leftCamera0Btn;
        this.overlayView = overlayView;
        this.rightTitle = rightTitle;
        this.rightViewSelectGroup = rightViewSelectGroup;
        this.rightYaw = rightYaw;
    }

    /**
     * Returns the constructor's LinearLayout, the outer view of this screen.
     */
    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }
}
