/*
 * Wraps one inflated dialog layout in an object with a typed, non-null, final field for each
 * required view, so callers reach every control without repeated id lookups. Callers either call
 * inflate, which inflates the layout and hands its root to bind, or call bind directly on a view
 * tree they already hold. bind resolves each id in a fixed order and stops at the first one it
 * cannot find by throwing an exception that names that id. Only when every lookup succeeds does it
 * build the binding through the private constructor, which is the only place the fields are set.
 */
package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.elreto.diplus.R;
import com.elreto.diplus.ui.theme.KzbPreviewView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Binding for dialog_kzb_theme_editor.xml: the theme editor's toolbars, layer tree, preview canvas and floating property panel.
 */
public final class DialogKzbThemeEditorBinding implements ViewBinding {
    /**
     * The layout's top view, kept private and exposed only through getRoot. bind casts whatever
     * view it receives to FrameLayout, so the root element of the layout must be a FrameLayout or
     * some subclass of it.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * The toolbar buttons from close through previewMore are bare references. The binding attaches
     * no listeners and sets no state on them, so the owning dialog must wire every click handler
     * after binding.
     */
    @NonNull
    public final MaterialButton close;

    @NonNull
    public final MaterialButton loadTheme;

    @NonNull
    public final MaterialButton saveTheme;

    @NonNull
    public final MaterialButton images;

    @NonNull
    public final MaterialButton cancelUpload;

    @NonNull
    public final MaterialButton undo;

    @NonNull
    public final MaterialButton redo;

    @NonNull
    public final MaterialButton layers;

    @NonNull
    public final MaterialButton background;

    @NonNull
    public final MaterialButton previewData;

    @NonNull
    public final MaterialButton nativeRegions;

    @NonNull
    public final MaterialButton dayNight;

    @NonNull
    public final MaterialButton previewMore;

    /**
     * Each field from here on is located by its own id anywhere beneath the root, not only among
     * its direct children. Views can therefore be nested or moved within the layout without
     * changing this class, as long as each id keeps its view type.
     */
    @NonNull
    public final TextView status;

    @NonNull
    public final LinearLayout footerRow;

    @NonNull
    public final TextInputEditText treeSearch;

    @NonNull
    public final FrameLayout treeHost;

    @NonNull
    public final FrameLayout panelContainer;

    @NonNull
    public final FrameLayout previewFrame;

    /**
     * This is the one field whose type is defined by the app. If the layout declares a different
     * class for this id, the lookup still finds the view, but the assignment in bind fails with a
     * ClassCastException instead of a missing-view error.
     */
    @NonNull
    public final KzbPreviewView preview;

    @NonNull
    public final LinearLayout canvasToolbar;

    @NonNull
    public final MaterialButton zoomOut;

    @NonNull
    public final TextView zoomLevel;

    @NonNull
    public final MaterialButton zoomIn;

    @NonNull
    public final MaterialButton zoomFit;

    @NonNull
    public final MaterialButton panCanvas;

    @NonNull
    public final MaterialButton boxSelect;

    @NonNull
    public final MaterialButton mapRegion;

    @NonNull
    public final MaterialButton showProperties;

    /**
     * The four checkboxes are held only as views. Their checked state lives in the widgets
     * themselves, and this class neither reads nor stores it.
     */
    @NonNull
    public final MaterialCheckBox isolateSelection;

    @NonNull
    public final MaterialCheckBox mapPreview;

    @NonNull
    public final MaterialCheckBox hiddenData;

    @NonNull
    public final MaterialCheckBox allIcons;

    @NonNull
    public final LinearLayout propertyPanel;

    @NonNull
    public final MaterialButton propertyBack;

    @NonNull
    public final TextView propertyTitle;

    @NonNull
    public final TextView propertyDragHandle;

    @NonNull
    public final TextView propertyDock;

    @NonNull
    public final TextView propertyHide;

    @NonNull
    public final HorizontalScrollView ancestorScroll;

    @NonNull
    public final LinearLayout ancestors;

    @NonNull
    public final FrameLayout selectionPreviewHost;

    /**
     * Nothing here gives the Spinner an adapter, so it shows no entries until the caller supplies
     * one.
     */
    @NonNull
    public final Spinner selectionImage;

    @NonNull
    public final TextView selectionStatus;

    @NonNull
    public final ScrollView propertyScroll;

    @NonNull
    public final LinearLayout geometry;

    @NonNull
    public final LinearLayout properties;

    /**
     * The constructor is private, so bind is the only way to create a binding. It performs no null
     * checks because bind has already rejected any absent view. It takes its 48 arguments in the
     * same order bind passes them, and because many of them share a type, a reordered argument
     * would compile but put the wrong view in a field.
     */
    private DialogKzbThemeEditorBinding(@NonNull FrameLayout rootView, @NonNull MaterialButton close, @NonNull MaterialButton loadTheme, @NonNull MaterialButton saveTheme, @NonNull MaterialButton images, @NonNull MaterialButton cancelUpload, @NonNull MaterialButton undo, @NonNull MaterialButton redo, @NonNull MaterialButton layers, @NonNull MaterialButton background, @NonNull MaterialButton previewData, @NonNull MaterialButton nativeRegions, @NonNull MaterialButton dayNight, @NonNull MaterialButton previewMore, @NonNull TextView status, @NonNull LinearLayout footerRow, @NonNull TextInputEditText treeSearch, @NonNull FrameLayout treeHost, @NonNull FrameLayout panelContainer, @NonNull FrameLayout previewFrame, @NonNull KzbPreviewView preview, @NonNull LinearLayout canvasToolbar, @NonNull MaterialButton zoomOut, @NonNull TextView zoomLevel, @NonNull MaterialButton zoomIn, @NonNull MaterialButton zoomFit, @NonNull MaterialButton panCanvas, @NonNull MaterialButton boxSelect, @NonNull MaterialButton mapRegion, @NonNull MaterialButton showProperties, @NonNull MaterialCheckBox isolateSelection, @NonNull MaterialCheckBox mapPreview, @NonNull MaterialCheckBox hiddenData, @NonNull MaterialCheckBox allIcons, @NonNull LinearLayout propertyPanel, @NonNull MaterialButton propertyBack, @NonNull TextView propertyTitle, @NonNull TextView propertyDragHandle, @NonNull TextView propertyDock, @NonNull TextView propertyHide, @NonNull HorizontalScrollView ancestorScroll, @NonNull LinearLayout ancestors, @NonNull FrameLayout selectionPreviewHost, @NonNull Spinner selectionImage, @NonNull TextView selectionStatus, @NonNull ScrollView propertyScroll, @NonNull LinearLayout geometry, @NonNull LinearLayout properties) {
        this.rootView = rootView;
        this.close = close;
        this.loadTheme = loadTheme;
        this.saveTheme = saveTheme;
        this.images = images;
        this.cancelUpload = cancelUpload;
        this.undo = undo;
        this.redo = redo;
        this.layers = layers;
        this.background = background;
        this.previewData = previewData;
        this.nativeRegions = nativeRegions;
        this.dayNight = dayNight;
        this.previewMore = previewMore;
        this.status = status;
        this.footerRow = footerRow;
        this.treeSearch = treeSearch;
        this.treeHost = treeHost;
        this.panelContainer = panelContainer;
        this.previewFrame = previewFrame;
        this.preview = preview;
        this.canvasToolbar = canvasToolbar;
        this.zoomOut = zoomOut;
        this.zoomLevel = zoomLevel;
        this.zoomIn = zoomIn;
        this.zoomFit = zoomFit;
        this.panCanvas = panCanvas;
        this.boxSelect = boxSelect;
        this.mapRegion = mapRegion;
        this.showProperties = showProperties;
        this.isolateSelection = isolateSelection;
        this.mapPreview = mapPreview;
        this.hiddenData = hiddenData;
        this.allIcons = allIcons;
        this.propertyPanel = propertyPanel;
        this.propertyBack = propertyBack;
        this.propertyTitle = propertyTitle;
        this.propertyDragHandle = propertyDragHandle;
        this.propertyDock = propertyDock;
        this.propertyHide = propertyHide;
        this.ancestorScroll = ancestorScroll;
        this.ancestors = ancestors;
        this.selectionPreviewHost = selectionPreviewHost;
        this.selectionImage = selectionImage;
        this.selectionStatus = selectionStatus;
        this.propertyScroll = propertyScroll;
        this.geometry = geometry;
        this.properties = properties;
    }

    /**
     * Returns the same root instance on every call, typed as FrameLayout rather than the plain
     * View that ViewBinding declares, so callers can use FrameLayout methods without a cast.
     */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * This form passes a null parent. Without a parent the inflater cannot create layout params
     * for the root, so the root element's layout_ attributes are dropped. Use the three-argument
     * form when those attributes matter.
     */
    @NonNull
    public static DialogKzbThemeEditorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogKzbThemeEditorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated with attachToParent set to false, even when the caller
        // asks for attachment. This keeps the returned view as the layout's own root; with true,
        // the inflater returns the parent, and bind would then cast the wrong view.
        View root = inflater.inflate(R.layout.dialog_kzb_theme_editor, parent, false);
        // If attachToParent is true, parent must not be null, or the addView call throws a
        // NullPointerException. When parent is supplied but attachToParent is false, the parent is
        // used only to build the root's layout params.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after the root has been added to the parent. If a required view is absent, the
        // exception is thrown with the root already attached.
        return bind(root);
    }

    /**
     * The method accepts any view, but it succeeds only when every required id is found beneath it
     * and the view itself is a FrameLayout. It never returns a partly filled binding: either all
     * fields are found, or it throws.
     */
    @NonNull
    public static DialogKzbThemeEditorBinding bind(@NonNull View rootView) {
        // One variable is reused for every id, so the call to missing always reports the id whose
        // lookup has just failed.
        int id;
        id = R.id.close;
        // For example, if the layout lacked zoomIn, the lookups for close through zoomLevel would
        // succeed, then missing would throw and name zoomIn. The ids after it would never be
        // checked, so a layout missing several views reports only the first one in this order.
        MaterialButton close = ViewBindings.findChildViewById(rootView, id);
        if (close == null) {
            // missing never returns normally. Its generic return type lets the throwing call sit
            // in a return statement, so the compiler treats the branch as finished without needing
            // a placeholder binding.
            return missing(rootView, id);
        }
        id = R.id.loadTheme;
        MaterialButton loadTheme = ViewBindings.findChildViewById(rootView, id);
        if (loadTheme == null) {
            return missing(rootView, id);
        }
        id = R.id.saveTheme;
        MaterialButton saveTheme = ViewBindings.findChildViewById(rootView, id);
        if (saveTheme == null) {
            return missing(rootView, id);
        }
        id = R.id.images;
        MaterialButton images = ViewBindings.findChildViewById(rootView, id);
        if (images == null) {
            return missing(rootView, id);
        }
        id = R.id.cancelUpload;
        MaterialButton cancelUpload = ViewBindings.findChildViewById(rootView, id);
        if (cancelUpload == null) {
            return missing(rootView, id);
        }
        id = R.id.undo;
        MaterialButton undo = ViewBindings.findChildViewById(rootView, id);
        if (undo == null) {
            return missing(rootView, id);
        }
        id = R.id.redo;
        MaterialButton redo = ViewBindings.findChildViewById(rootView, id);
        if (redo == null) {
            return missing(rootView, id);
        }
        id = R.id.layers;
        MaterialButton layers = ViewBindings.findChildViewById(rootView, id);
        if (layers == null) {
            return missing(rootView, id);
        }
        id = R.id.background;
        MaterialButton background = ViewBindings.findChildViewById(rootView, id);
        if (background == null) {
            return missing(rootView, id);
        }
        id = R.id.previewData;
        MaterialButton previewData = ViewBindings.findChildViewById(rootView, id);
        if (previewData == null) {
            return missing(rootView, id);
        }
        id = R.id.nativeRegions;
        MaterialButton nativeRegions = ViewBindings.findChildViewById(rootView, id);
        if (nativeRegions == null) {
            return missing(rootView, id);
        }
        id = R.id.dayNight;
        MaterialButton dayNight = ViewBindings.findChildViewById(rootView, id);
        if (dayNight == null) {
            return missing(rootView, id);
        }
        id = R.id.previewMore;
        MaterialButton previewMore = ViewBindings.findChildViewById(rootView, id);
        if (previewMore == null) {
            return missing(rootView, id);
        }
        id = R.id.status;
        TextView status = ViewBindings.findChildViewById(rootView, id);
        if (status == null) {
            return missing(rootView, id);
        }
        id = R.id.footerRow;
        LinearLayout footerRow = ViewBindings.findChildViewById(rootView, id);
        if (footerRow == null) {
            return missing(rootView, id);
        }
        id = R.id.treeSearch;
        TextInputEditText treeSearch = ViewBindings.findChildViewById(rootView, id);
        if (treeSearch == null) {
            return missing(rootView, id);
        }
        id = R.id.treeHost;
        FrameLayout treeHost = ViewBindings.findChildViewById(rootView, id);
        if (treeHost == null) {
            return missing(rootView, id);
        }
        id = R.id.panelContainer;
        FrameLayout panelContainer = ViewBindings.findChildViewById(rootView, id);
        if (panelContainer == null) {
            return missing(rootView, id);
        }
        id = R.id.previewFrame;
        FrameLayout previewFrame = ViewBindings.findChildViewById(rootView, id);
        if (previewFrame == null) {
            return missing(rootView, id);
        }
        id = R.id.preview;
        // The lookup's return type is inferred from the declared type of the variable. A view of
        // the wrong class under this id therefore passes the null check, and the failure is a
        // ClassCastException at this assignment.
        KzbPreviewView preview = ViewBindings.findChildViewById(rootView, id);
        if (preview == null) {
            return missing(rootView, id);
        }
        id = R.id.canvasToolbar;
        LinearLayout canvasToolbar = ViewBindings.findChildViewById(rootView, id);
        if (canvasToolbar == null) {
            return missing(rootView, id);
        }
        id = R.id.zoomOut;
        MaterialButton zoomOut = ViewBindings.findChildViewById(rootView, id);
        if (zoomOut == null) {
            return missing(rootView, id);
        }
        id = R.id.zoomLevel;
        TextView zoomLevel = ViewBindings.findChildViewById(rootView, id);
        if (zoomLevel == null) {
            return missing(rootView, id);
        }
        id = R.id.zoomIn;
        MaterialButton zoomIn = ViewBindings.findChildViewById(rootView, id);
        if (zoomIn == null) {
            return missing(rootView, id);
        }
        id = R.id.zoomFit;
        MaterialButton zoomFit = ViewBindings.findChildViewById(rootView, id);
        if (zoomFit == null) {
            return missing(rootView, id);
        }
        id = R.id.panCanvas;
        MaterialButton panCanvas = ViewBindings.findChildViewById(rootView, id);
        if (panCanvas == null) {
            return missing(rootView, id);
        }
        id = R.id.boxSelect;
        MaterialButton boxSelect = ViewBindings.findChildViewById(rootView, id);
        if (boxSelect == null) {
            return missing(rootView, id);
        }
        id = R.id.mapRegion;
        MaterialButton mapRegion = ViewBindings.findChildViewById(rootView, id);
        if (mapRegion == null) {
            return missing(rootView, id);
        }
        id = R.id.showProperties;
        MaterialButton showProperties = ViewBindings.findChildViewById(rootView, id);
        if (showProperties == null) {
            return missing(rootView, id);
        }
        id = R.id.isolateSelection;
        MaterialCheckBox isolateSelection = ViewBindings.findChildViewById(rootView, id);
        if (isolateSelection == null) {
            return missing(rootView, id);
        }
        id = R.id.mapPreview;
        MaterialCheckBox mapPreview = ViewBindings.findChildViewById(rootView, id);
        if (mapPreview == null) {
            return missing(rootView, id);
        }
        id = R.id.hiddenData;
        MaterialCheckBox hiddenData = ViewBindings.findChildViewById(rootView, id);
        if (hiddenData == null) {
            return missing(rootView, id);
        }
        id = R.id.allIcons;
        MaterialCheckBox allIcons = ViewBindings.findChildViewById(rootView, id);
        if (allIcons == null) {
            return missing(rootView, id);
        }
        id = R.id.propertyPanel;
        // The property panel's views, from propertyPanel through properties, must be present even
        // when the panel starts hidden. Every id is required here, whatever its visibility in the
        // layout.
        LinearLayout propertyPanel = ViewBindings.findChildViewById(rootView, id);
        if (propertyPanel == null) {
            return missing(rootView, id);
        }
        id = R.id.propertyBack;
        MaterialButton propertyBack = ViewBindings.findChildViewById(rootView, id);
        if (propertyBack == null) {
            return missing(rootView, id);
        }
        id = R.id.propertyTitle;
        TextView propertyTitle = ViewBindings.findChildViewById(rootView, id);
        if (propertyTitle == null) {
            return missing(rootView, id);
        }
        id = R.id.propertyDragHandle;
        TextView propertyDragHandle = ViewBindings.findChildViewById(rootView, id);
        if (propertyDragHandle == null) {
            return missing(rootView, id);
        }
        id = R.id.propertyDock;
        TextView propertyDock = ViewBindings.findChildViewById(rootView, id);
        if (propertyDock == null) {
            return missing(rootView, id);
        }
        id = R.id.propertyHide;
        TextView propertyHide = ViewBindings.findChildViewById(rootView, id);
        if (propertyHide == null) {
            return missing(rootView, id);
        }
        id = R.id.ancestorScroll;
        HorizontalScrollView ancestorScroll = ViewBindings.findChildViewById(rootView, id);
        if (ancestorScroll == null) {
            return missing(rootView, id);
        }
        id = R.id.ancestors;
        LinearLayout ancestors = ViewBindings.findChildViewById(rootView, id);
        if (ancestors == null) {
            return missing(rootView, id);
        }
        id = R.id.selectionPreviewHost;
        FrameLayout selectionPreviewHost = ViewBindings.findChildViewById(rootView, id);
        if (selectionPreviewHost == null) {
            return missing(rootView, id);
        }
        id = R.id.selectionImage;
        Spinner selectionImage = ViewBindings.findChildViewById(rootView, id);
        if (selectionImage == null) {
            return missing(rootView, id);
        }
        id = R.id.selectionStatus;
        TextView selectionStatus = ViewBindings.findChildViewById(rootView, id);
        if (selectionStatus == null) {
            return missing(rootView, id);
        }
        id = R.id.propertyScroll;
        ScrollView propertyScroll = ViewBindings.findChildViewById(rootView, id);
        if (propertyScroll == null) {
            return missing(rootView, id);
        }
        id = R.id.geometry;
        LinearLayout geometry = ViewBindings.findChildViewById(rootView, id);
        if (geometry == null) {
            return missing(rootView, id);
        }
        id = R.id.properties;
        LinearLayout properties = ViewBindings.findChildViewById(rootView, id);
        if (properties == null) {
            return missing(rootView, id);
        }
        // The root is cast to FrameLayout only after all lookups succeed. A tree that contains
        // every id under a root of another type therefore fails here with a ClassCastException,
        // not with a missing-view error.
        return new DialogKzbThemeEditorBinding((FrameLayout) rootView, close, loadTheme, saveTheme, images, cancelUpload, undo, redo, layers, background, previewData, nativeRegions, dayNight, previewMore, status, footerRow, treeSearch, treeHost, panelContainer, previewFrame, preview, canvasToolbar, zoomOut, zoomLevel, zoomIn, zoomFit, panCanvas, boxSelect, mapRegion, showProperties, isolateSelection, mapPreview, hiddenData, allIcons, propertyPanel, propertyBack, propertyTitle, propertyDragHandle, propertyDock, propertyHide, ancestorScroll, ancestors, selectionPreviewHost, selectionImage, selectionStatus, propertyScroll, geometry, properties);
    }

    /**
     * The method always throws, and T is inferred from each call site, which is why bind can write
     * return missing(...). It receives the root only to reach its Resources, which turn the
     * numeric id into a readable name.
     */
    private static <T> T missing(View rootView, int id) {
        // getResourceName gives the full name in the package:type/entry form, so the message names
        // the exact view id rather than a bare integer. If the id is not a known resource, that
        // call throws Resources.NotFoundException, which replaces the NullPointerException.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }
}
