/*
 * Binds 16 views of activity_fisheye_view_selector, including a MyGLSurfaceView and a
 * FisheyeSelectionOverlayView. inflate builds the tree and delegates to bind. bind finds each id
 * below the root in turn and throws a NullPointerException naming the first one missing; otherwise
 * it casts the root to LinearLayout and builds the binding. The three MaterialButtonToggleGroup
 * fields are bound as groups only, with no fields for any buttons inside them.
 */
package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.elreto.diplus.R;
import com.elreto.diplus.ui.common.FisheyeSelectionOverlayView;
import com.elreto.diplus.ui.common.MyGLSurfaceView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

/**
 * Binding for layout activity_fisheye_view_selector: one field per view that the screen's code looks up, in layout
 * order.
 */
public final class ActivityFisheyeViewSelectorBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView status;

    @NonNull
    public final MaterialButton close;

    @NonNull
    public final MaterialButtonToggleGroup cameraToggle;

    @NonNull
    public final MaterialButtonToggleGroup viewToggle;

    @NonNull
    public final MaterialButtonToggleGroup interactionMode;

    @NonNull
    public final TextView linkedContext;

    /**
     * previewContainer, previewFrame, preview and selectionOverlay are each looked up separately
     * from the root; this binding neither records nor checks how they nest.
     */
    @NonNull
    public final FrameLayout previewContainer;

    @NonNull
    public final FrameLayout previewFrame;

    /**
     * Must be a MyGLSurfaceView or a subclass. Any other view type under this id passes the null
     * check and then fails the assignment in bind with ClassCastException.
     */
    @NonNull
    public final MyGLSurfaceView preview;

    @NonNull
    public final FisheyeSelectionOverlayView selectionOverlay;

    @NonNull
    public final LinearLayout overviewPanel;

    @NonNull
    public final TextView gestureHint;

    @NonNull
    public final TextView viewValues;

    @NonNull
    public final MaterialButton reset;

    @NonNull
    public final MaterialButton copyCommand;

    @NonNull
    public final MaterialButton applySelection;

    /**
     * Public and unchecked: it stores the 17 references exactly as given.
     */
    public ActivityFisheyeViewSelectorBinding(@NonNull LinearLayout rootView,
            @NonNull TextView status,
            @NonNull MaterialButton close,
            @NonNull MaterialButtonToggleGroup cameraToggle,
            @NonNull MaterialButtonToggleGroup viewToggle,
            @NonNull MaterialButtonToggleGroup interactionMode,
            @NonNull TextView linkedContext,
            @NonNull FrameLayout previewContainer,
            @NonNull FrameLayout previewFrame,
            @NonNull MyGLSurfaceView preview,
            @NonNull FisheyeSelectionOverlayView selectionOverlay,
            @NonNull LinearLayout overviewPanel,
            @NonNull TextView gestureHint,
            @NonNull TextView viewValues,
            @NonNull MaterialButton reset,
            @NonNull MaterialButton copyCommand,
            @NonNull MaterialButton applySelection) {
        this.rootView = rootView;
        this.status = status;
        this.close = close;
        this.cameraToggle = cameraToggle;
        this.viewToggle = viewToggle;
        this.interactionMode = interactionMode;
        this.linkedContext = linkedContext;
        this.previewContainer = previewContainer;
        this.previewFrame = previewFrame;
        this.preview = preview;
        this.selectionOverlay = selectionOverlay;
        this.overviewPanel = overviewPanel;
        this.gestureHint = gestureHint;
        this.viewValues = viewValues;
        this.reset = reset;
        this.copyCommand = copyCommand;
        this.applySelection = applySelection;
    }

    @Override
    @NonNull
    public final View getRoot() {
        return rootView;
    }

    /**
     * The custom views are constructed during this inflation, so their constructors run before
     * bind checks any id; an exception there ends inflate before bind is reached.
     */
    @NonNull
    public static ActivityFisheyeViewSelectorBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_fisheye_view_selector, null, false));
    }

    /**
     * Lookups run in field order, starting with status. The first null triggers missing, and later
     * ids are not tried.
     */
    @NonNull
    public static ActivityFisheyeViewSelectorBinding bind(@NonNull View rootView) {
        int id;
        id = R.id.status;
        TextView status = ViewBindings.findChildViewById(rootView, id);
        if (status == null) {
            return missing(rootView, id);
        }
        id = R.id.close;
        MaterialButton close = ViewBindings.findChildViewById(rootView, id);
        if (close == null) {
            return missing(rootView, id);
        }
        id = R.id.cameraToggle;
        MaterialButtonToggleGroup cameraToggle = ViewBindings.findChildViewById(rootView, id);
        if (cameraToggle == null) {
            return missing(rootView, id);
        }
        id = R.id.viewToggle;
        MaterialButtonToggleGroup viewToggle = ViewBindings.findChildViewById(rootView, id);
        if (viewToggle == null) {
            return missing(rootView, id);
        }
        id = R.id.interactionMode;
        MaterialButtonToggleGroup interactionMode = ViewBindings.findChildViewById(rootView, id);
        if (interactionMode == null) {
            return missing(rootView, id);
        }
        id = R.id.linkedContext;
        TextView linkedContext = ViewBindings.findChildViewById(rootView, id);
        if (linkedContext == null) {
            return missing(rootView, id);
        }
        id = R.id.previewContainer;
        FrameLayout previewContainer = ViewBindings.findChildViewById(rootView, id);
        if (previewContainer == null) {
            return missing(rootView, id);
        }
        id = R.id.previewFrame;
        FrameLayout previewFrame = ViewBindings.findChildViewById(rootView, id);
        if (previewFrame == null) {
            return missing(rootView, id);
        }
        // The preview view is fetched like any other; bind does not configure or attach anything
        // to it.
        id = R.id.preview;
        MyGLSurfaceView preview = ViewBindings.findChildViewById(rootView, id);
        if (preview == null) {
            return missing(rootView, id);
        }
        id = R.id.selectionOverlay;
        FisheyeSelectionOverlayView selectionOverlay = ViewBindings.findChildViewById(rootView, id);
        if (selectionOverlay == null) {
            return missing(rootView, id);
        }
        id = R.id.overviewPanel;
        LinearLayout overviewPanel = ViewBindings.findChildViewById(rootView, id);
        if (overviewPanel == null) {
            return missing(rootView, id);
        }
        id = R.id.gestureHint;
        TextView gestureHint = ViewBindings.findChildViewById(rootView, id);
        if (gestureHint == null) {
            return missing(rootView, id);
        }
        id = R.id.viewValues;
        TextView viewValues = ViewBindings.findChildViewById(rootView, id);
        if (viewValues == null) {
            return missing(rootView, id);
        }
        id = R.id.reset;
        MaterialButton reset = ViewBindings.findChildViewById(rootView, id);
        if (reset == null) {
            return missing(rootView, id);
        }
        id = R.id.copyCommand;
        MaterialButton copyCommand = ViewBindings.findChildViewById(rootView, id);
        if (copyCommand == null) {
            return missing(rootView, id);
        }
        id = R.id.applySelection;
        MaterialButton applySelection = ViewBindings.findChildViewById(rootView, id);
        if (applySelection == null) {
            return missing(rootView, id);
        }
        // The cast to LinearLayout comes last. Argument order must match the constructor, where
        // the three toggle groups, the four TextViews or the four MaterialButtons could be swapped
        // among themselves without a compile error.
        return new ActivityFisheyeViewSelectorBinding((LinearLayout) rootView, status, close, cameraToggle, viewToggle, interactionMode, linkedContext, previewContainer, previewFrame, preview, selectionOverlay, overviewPanel, gestureHint, viewValues, reset, copyCommand, applySelection);
    }

    /**
     * Always throws; the generic return type only lets it stand in a return statement.
     */
    private static <T> T missing(View rootView, int id) {
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
