/*
 * Renders a theme document into a 1920 by 720 scene that is scaled and panned through a
 * ViewTransform, and turns touch gestures into edits of that document. Each draw first calls
 * refreshIfChanged, which relays out the nodes when the document's change count moves or a preview
 * setter has flagged a rebuild. It then draws every laid-out node, plus a background bitmap, a
 * synthetic street-map preview and the base image layers at the root page. Overlay layers go in
 * before the first mask node, and mode overlays are drawn last. onTouchEvent handles gestures in
 * this order: pinch, then canvas panning, box selection with group scaling, map-region resizing,
 * and finally tap-to-select or drag of the selected component. Edits go back through the host
 * editor fragment when one is attached, otherwise straight into the document.
 */
package com.elreto.diplus.ui.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.app.AlertDialog;

import com.elreto.diplus.databinding.DialogKzbThemeEditorBinding;
import com.elreto.diplus.display.theme.BoundsSolver;
import com.elreto.diplus.display.theme.DiPlusTheme;
import com.elreto.diplus.display.theme.KzbLayers;
import com.elreto.diplus.display.theme.LayoutBounds;
import com.elreto.diplus.display.theme.NodeLayout;
import com.elreto.diplus.display.theme.RenderSettings;
import com.elreto.diplus.display.theme.ThemeBuilder2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import app.util.DeviceFeatures;

import app.theme.editor.AsyncAssetCache;
import app.theme.editor.EditorDeferredTask;
import app.theme.editor.LayerFilterPredicate;
import app.theme.editor.LayerPickTask;

import app.support.ViewTransform;

import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.System.arraycopy;

/**
 * State lives in public fields that the host fragment reads and writes. Most setters flag
 * needsRebuild and call invalidate, so the layout is redone lazily on the next draw or touch-down.
 */
public final class KzbPreviewView extends View {

    /**
     * Every use casts host to KzbEditorDialogFragment, so any host assigned must be that fragment
     * type or the casts throw ClassCastException.
     */
    public interface EditorHost {}
    public static final int DEFAULT_FLAG = 0;

    /**
     * onDraw returns right after filling the backdrop while this is null, and onDetachedFromWindow
     * sets it back to null.
     */
    public DiPlusTheme document;
    /**
     * zoom and the offsets are copies of the viewport's scale and offset, taken in onDraw,
     * onTouchEvent and syncViewport. A screen point maps to the scene as (screen - offset) / zoom;
     * for example offset 100, zoom 0.5 and touch x 300 give scene x 400.
     */
    public float zoom = 1f;
    public float offsetX;
    public float offsetY;

    /**
     * Nodes are drawn and searched in the order of layout.nodes. nodeLayout keys per-node state
     * (matrix, visibility, opacity, size) by node, and a node without state is skipped everywhere.
     */
    public ThemeBuilder2 layout;
    public NodeLayout nodeLayout;
    /**
     * Group picked by box selection, holding nodes and image layers; null means no group, and
     * selectionCount then returns 0.
     */
    public BoundsSolver selection;
    /**
     * Flags 3 combine ANTI_ALIAS_FLAG and FILTER_BITMAP_FLAG. The paint is shared by node,
     * background and layer drawing, each of which puts alpha back to 255 when it finishes.
     */
    public final Paint fillPaint = new Paint(3);
    public final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    /**
     * Scratch objects reused on every draw so that drawing each node does not allocate a rect or
     * matrix.
     */
    public final RectF tempRect = new RectF();
    public final Matrix tempMatrix = new Matrix();

    public final ViewTransform viewport = new ViewTransform();
    /**
     * One scene box per selected item, nodes first and then layers, rebuilt together with
     * selectionBounds by updateSelectionBounds.
     */
    public final ArrayList<float[]> selectionBoxes = new ArrayList<>();

    /**
     * Instance keys that isHiddenNode matches against a node and all its ancestors; matching nodes
     * cannot start a drag.
     */
    public final HashSet<String> lockedKeys = new HashSet<>();

    /**
     * Starts at -1 so it differs from a real change count; refreshIfChanged stores the document's
     * count here after each relayout.
     */
    public int lastChangeCount = -1;
    /** The document revision and image version this view was last bound to (set by the editor). */
    public int structureVersion;
    public int imageVersion;

    /**
     * Set by the preview setters. It forces refreshIfChanged to relayout even when the change
     * count is unchanged, and it also makes that refresh post deferred updates to the host.
     */
    public boolean needsRebuild = true;
    public boolean night = false;

    public EditorHost host;
    public AlertDialog dialog;

    public AsyncAssetCache imageCache;

    /**
     * Touch slop is read once in pixels and later compared squared against squared finger
     * movement.
     */
    public KzbPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setContentDescription(context.getString(com.elreto.diplus.R.string.theme_editor_title));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The band curve lives in the map preview's own coordinate space and is scaled with the
        // rest of that preview when drawn.
        bandPath.moveTo(900, -60);
        bandPath.cubicTo(700, 120, 1150, 240, 1100, 540);

    }

    public final int touchSlop;

    /**
     * When selectedNode is null, every node bound to selectedComponent counts as selected in
     * drawing and dragging; otherwise only that one node does.
     */
    public ThemeBuilder2.ViewNode selectedNode;

    public DiPlusTheme.ThemeComponent selectedComponent;

    /**
     * The anchor is the press point in the dragged node's parent space, and the orig values are
     * the component's translation at press. Each move sets the translation to orig + (current
     * local point - anchor).
     */
    public float dragAnchorX;
    public float dragAnchorY;
    public float dragOrigX;
    public float dragOrigY;

    /**
     * dragStarted means the press found a draggable node, and dragging means the slop was passed
     * and undo was recorded. touchActive is true while a multi-finger gesture owns the event
     * stream, so leftover single-finger events are swallowed until UP or CANCEL.
     */
    public boolean dragging;
    public boolean touchActive;
    public float touchDownX;
    public float touchDownY;
    public boolean dragStarted;
    public boolean dragMoved;

    /**
     * Set once a press moves past the slop; a set flag stops the release from counting as a tap.
     */
    public boolean longPressed;
    /**
     * Layout state of the dragged node's parent, used to map scene points into parent space. It is
     * null for a parentless node, and the scene coordinates are then used directly.
     */
    public NodeLayout.NodeState dragLayerState;

    public boolean boxSelecting;

    /**
     * True when a box-selection press lands outside the current selection bounds, so the drag
     * draws a marquee. False means the drag scales the picked group through selectionMover.
     */
    public boolean boxStartedOutside;
    public float dragStartX;
    public float dragStartY;
    public float dragEndX;
    public float dragEndY;

    /**
     * Stored as left, top, right, bottom in scene units, or null when nothing is picked.
     */
    public float[] selectionBounds;

    /**
     * Posted on a default-mode press after the long-press timeout. It is removed on a move past
     * the slop, release, cancel, mode changes and detach.
     */
    public final LayerPickTask longPressTask = new LayerPickTask(this, 0);

    /**
     * Distance between the first two pointers at the previous step. A value of 0 makes the next
     * move re-seed the distance and midpoint instead of zooming.
     */
    public float pinchDistance;
    public float pinchMidX;
    public float pinchMidY;

    /**
     * Cached LayoutBounds for selectedNode, dropped on every relayout and whenever a different
     * node is selected.
     */
    public LayoutBounds overlay;
    public int unusedCounter;

    public boolean canvasPanning;
    public float panLastX;
    public float panLastY;
    /**
     * resizeStartBounds is a snapshot of mapBounds taken at press, and cancel or a second finger
     * restores it. resizeHandles is a bit mask: 1 left, 2 right, 4 top, 8 bottom, and 0 moves the
     * whole region.
     */
    public boolean mapEditing;
    public boolean resizeMoved;
    public int[] resizeStartBounds;
    public float resizeStartX;
    public float resizeStartY;
    public int resizeHandles;

    /** Map quad in theme pixels: x, y, width, height.
     * */
    public final int[] mapBounds = DeviceFeatures.rectOf(1920, 720, 0, 0, 1920, 720);
    /**
     * Image layer outlined in place of node outlines. Every default-mode press clears it.
     */
    public KzbLayers.LayerItem selectedLayer;

    /**
     * Created only when a box-selection press lands inside the selection bounds. movingSelection
     * turns true once the drag passes the slop, and undo is recorded at that moment.
     */
    public BoundsSolver.ScaleSolver selectionMover;
    public boolean movingSelection;

    public final DashPathEffect dashEffect = new DashPathEffect(new float[]{12, 8}, 0);
    public final Path bandPath = new Path();
    /**
     * Both lists are recomputed on each refresh by filtering document.layers on a flag (false for
     * base, true for overlay). Base layers draw right after the root page, and overlay layers draw
     * before the first mask node.
     */
    public List<KzbLayers.LayerItem> baseLayers = Collections.emptyList();
    public List<KzbLayers.LayerItem> overlayLayers = Collections.emptyList();
    public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Instance keys whose currently hidden nodes get dashed outlines while hiddenData is on.
     */
    public Set<String> dataFilter = Collections.emptySet();
    /**
     * True when the last press hit at least one node. Without it, non-down events in the default
     * mode return false.
     */
    public boolean hasPressTargets;
    /**
     * Candidates under the last press, topmost first; index 0 is what a tap selects.
     */
    public final ArrayList<ThemeBuilder2.ViewNode> hitNodes = new ArrayList<>();
    public int pendingFlags;

    /**
     * Holds a copy of the settings given to setPreviewState, and the same copy is handed to the
     * layout.
     */
    public RenderSettings previewState = new RenderSettings();
    /**
     * Kept equal to layout.hiddenNames by setPreviewData.
     */
    public final HashSet<String> previewIds = new HashSet<>();
    public Runnable selectionRedrawListener;
    public boolean hiddenData;
    public boolean mapPreview = true;
    /**
     * Mode 0 fits the whole map preview inside the region (smaller scale factor); any other value
     * fills the region (larger factor) and crops.
     */
    public int mapMode;
    public boolean isolateSelection;
    /**
     * The filter is cached with its color and rebuilt only when a node needs a different tint.
     */
    public PorterDuffColorFilter tintFilter;
    public int tintColor;
    public boolean allIcons;

    /**
     * In isolated mode visibility is ignored and opacity is recomputed from the node's own
     * properties. The node is transformed by its layout matrix, then its background brush,
     * texture, text and selection frame are drawn in that order.
     */
    public final void drawNode(Canvas canvas, ThemeBuilder2.ViewNode node,
                                 boolean isolated) {
        NodeLayout.NodeState state = nodeLayout.nodeStates.get(node);
        // A node without layout state is never drawn; outside isolation, invisible or fully
        // transparent nodes are skipped too.
        if (state == null || !isolated && (!state.visible || state.opacity <= 0f)) return;

        float opacity = state.opacity;
        // Multiplies opacity times blend intensity up the parent chain, stopping at selectedNode
        // and treating its zero opacity as 1. Example: node 0.5 under a selected parent with
        // opacity 0 gives 0.5. If selectedNode is not an ancestor, the walk reaches the root.
        if (isolated) {
            opacity = 1f;
            for (ThemeBuilder2.ViewNode n = node; n != null; n = n.parent) {
                float nodeOpacity = n.getFloat("Node.Opacity", 1f)
                        * n.getFloat("BlendIntensity", 1f);
                if (n == selectedNode && nodeOpacity <= 0f) nodeOpacity = 1f;
                opacity *= nodeOpacity;
                if (n == selectedNode) break;
            }
        }

        // state.matrix holds six affine values with x' = m0*x + m2*y + m4 and y' = m1*x + m3*y +
        // m5. This reorders them into Matrix's row-major 3x3 layout.
        tempMatrix.setValues(new float[]{
                state.matrix[0], state.matrix[2], state.matrix[4],
                state.matrix[1], state.matrix[3], state.matrix[5],
                0, 0, 1});
        canvas.save();
        canvas.concat(tempMatrix);

        Paint paint = fillPaint;
        paint.setStyle(Paint.Style.FILL);
        // Alpha is set before the color and again after it because setColor replaces the alpha
        // with the color's own alpha.
        paint.setAlpha(Math.round(Math.min(1f, opacity) * 255));
        float[] bgColor = layout.resolveColor(node, "Node2D.BackgroundBrush");
        if (bgColor != null) {
            paint.setColor(toArgb(bgColor));
            // Brush alpha is scaled by opacity; for example opacity 0.5 with brush alpha 200 gives
            // 100.
            paint.setAlpha(Math.round(Math.min(1f, opacity)
                    * (toArgb(bgColor) >>> 24 & 255)));
            // originX and originY serve as the node's width and height in its local space.
            canvas.drawRect(0, 0, state.originX, state.originY, paint);
            // Putting the color back to white and then reapplying opacity at the next line leaves
            // the shared paint ready for the texture.
            paint.setColor(Color.WHITE);
        }
        paint.setAlpha(Math.round(Math.min(1f, opacity) * 255));

        String texRef = layout.resolveTexture(node);
        Bitmap texture = imageCache.getBitmap(texRef);
        if (texture != null) {
            // Only for NumberPic state managers using the texture material brush: the bitmap is
            // multiplied by FontColorInherit. The default 1,1,1,1 converts to Color.WHITE, so no
            // tint is applied when the property is absent.
            if (node.getString("Node.StateManager").endsWith("/NumberPic")
                    && node.getString("Node2D.ForegroundBrush").endsWith("/Brushes/Material Brush_Texture")
            ) {
                int inherit = toArgb(node.getFloats("FontColorInherit", 1, 1, 1, 1));
                if (inherit != Color.WHITE) {
                    if (tintFilter == null || tintColor != inherit) {
                        tintColor = inherit;
                        tintFilter = new PorterDuffColorFilter(inherit, PorterDuff.Mode.MULTIPLY);
                    }
                    paint.setColorFilter(tintFilter);
                }
            }
            RectF destination = tempRect;
            destination.set(0, 0, state.originX, state.originY);
            // The finally block clears the filter so later draws with the shared paint are
            // untinted even if drawBitmap throws.
            try {
                canvas.drawBitmap(texture, null, destination, paint);
            } finally {
                paint.setColorFilter(null);
            }
        }

        String text = node.getText();
        if (!text.isEmpty()) {
            paint.setTextSize(node.getFloat("TextBlockConcept.FontSize", 32f));
            paint.setTypeface(imageCache.getTypeface(node.getString("Node.Font")));
            float[] color = node.getFloats("TextBlockConcept.FontColor");
            String brush = node.getString("Node2D.ForegroundBrush");
            // Text color order: the ColorInherit brush uses FontColorInherit. Other material
            // brushes keep FontColor when it has four components. Otherwise the resolved brush
            // color wins, then FontColor if it is RGBA, then FontColorInherit.
            if (brush.contains("/Material Brush_Text_ColorInherit")) {
                color = node.getFloats("FontColorInherit", 1, 1, 1, 1);
            } else if (brush.contains("/Material Brush_") && color.length == 4) {
                // Material brushes keep the node's own font color.
            } else {
                float[] textColor = layout.resolveColor(node, "Node2D.ForegroundBrush");
                if (textColor != null) {
                    color = textColor;
                } else if (color.length != 4) {
                    color = node.getFloats("FontColorInherit", 1, 1, 1, 1);
                }
            }
            paint.setColor(toArgb(color));
            paint.setAlpha(Math.round(Math.min(1f, opacity)
                    * (toArgb(color) >>> 24 & 255)));
            // Drawn at the layout's text origin and baseline in the node's local space, after the
            // matrix has been applied.
            canvas.drawText(text, state.textX, state.textBaseline, paint);
        }

        // Frames the selected component only outside isolation. Dividing by zoom keeps the frame 2
        // screen pixels wide; at zoom 0.5 that is 4 scene units.
        if (!isolated && node.binding == selectedComponent
                && (selectedNode == null || node == selectedNode)) {
            paint.setColor(0xFF36B9FF);
            paint.setAlpha(255);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2f / zoom);
            canvas.drawRect(0, 0, state.originX, state.originY, paint);
            paint.setStyle(Paint.Style.FILL);
        }

        canvas.restore();
        paint.setAlpha(255);
    }

    /**
     * Commits each picked node's binding. With a host, the change count is bumped only when layers
     * are picked; without one it is always bumped, so the next refresh relays out. record=true
     * ends a gesture by repopulating properties and re-enabling the tree, while moves pass false.
     */
    public final void syncSelection(boolean record) {
        if (host != null) {
            KzbEditorDialogFragment fragment = (KzbEditorDialogFragment) host;
            for (ThemeBuilder2.ViewNode n : selection.nodes)
                fragment.model.document.commitChanges(n.binding);
            if (!selection.layers.isEmpty())
                fragment.model.document.changeCount++;
            if (record) {
                fragment.populateProperties();
                fragment.treeView.setEnabled(true);
            }
            DialogKzbThemeEditorBinding b = fragment.binding;
            if (b != null) {
                // Each commit makes undo available and redo unavailable.
                b.undo.setEnabled(true);
                fragment.binding.redo.setEnabled(false);
            }
        } else {
            for (ThemeBuilder2.ViewNode n : selection.nodes)
                document.commitChanges(n.binding);
            document.changeCount++;
        }
        invalidate();
    }

    /** Selected nodes plus selected layers. */
    public final int selectionCount() {
        return selection == null ? 0 : selection.nodes.size() + selection.layers.size();
    }

    /**
     * Returns early when no rebuild is flagged and the change count matches the last relayout.
     * Overrides for day or night are applied before relayout so the layout sees them.
     */
    public final void refreshIfChanged() {
        boolean switchedTarget = needsRebuild;
        if (!switchedTarget && lastChangeCount == document.changeCount) return;
        document.applyOverrides(night);
        nodeLayout.relayout();
        // The count is stored only after relayout, so a throw in relayout leaves the refresh
        // pending for the next call.
        lastChangeCount = document.changeCount;
        needsRebuild = false;
        // The cached overlay holds results of the old layout, so it is dropped before the
        // selection bounds are recomputed.
        overlay = null;
        updateSelectionBounds();
        if (selectionRedrawListener != null) selectionRedrawListener.run();
        // Host updates are posted rather than run, and only when a rebuild was flagged; plain
        // document edits do not trigger them.
        if (switchedTarget && host != null) {
            KzbEditorDialogFragment fragment = (KzbEditorDialogFragment) host;
            if (fragment.binding != null)
                fragment.binding.selectionStatus.post(new EditorDeferredTask(fragment, 9));
            if (fragment.treeView != null)
                fragment.treeView.post(new EditorDeferredTask(fragment, 10));
        }
        baseLayers = KzbLayers.filterByFlag(document.layers, false);
        overlayLayers = KzbLayers.filterByFlag(document.layers, true);
    }

    /**
     * Recomputes the union box and per-item boxes from the current layout; with nothing picked
     * both are cleared and selectionBounds becomes null.
     */
    public final void updateSelectionBounds() {
        selectionBoxes.clear();
        if (selectionCount() == 0) {
            selectionBounds = null;
            return;
        }
        // Starts as an inverted infinite box that unionBounds accumulates into from each node's
        // layout box and each layer's rotated box.
        float[] bounds = {Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY,
                Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY};
        for (ThemeBuilder2.ViewNode n : selection.nodes)
            BoundsSolver.unionBounds(bounds, nodeLayout.boundsOf(n));
        for (KzbLayers.LayerItem item : selection.layers)
            BoundsSolver.unionBounds(bounds, BoundsSolver.rotatedBounds(item));
        selectionBounds = bounds;
        for (ThemeBuilder2.ViewNode n : selection.nodes)
            selectionBoxes.add(nodeLayout.boundsOf(n));
        for (KzbLayers.LayerItem item : selection.layers)
            selectionBoxes.add(BoundsSolver.rotatedBounds(item));
    }

    /**
     * Always selects locally. Host updates are skipped while the model is busy or when the node
     * has no binding; otherwise field focus is cleared before the tree expands to the node and its
     * element is selected.
     */
    public final void selectNode(ThemeBuilder2.ViewNode node) {
        setSelectedNode(node);
        if (host == null) return;
        KzbEditorDialogFragment fragment = (KzbEditorDialogFragment) host;
        if (fragment.model.busy || node.binding == null) return;
        fragment.clearFieldFocus();
        fragment.selectionTree.expandTo(node);
        fragment.selectElement(node.binding);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Backdrop for the area outside the scene; it still shows when nothing is bound yet.
        canvas.drawColor(0xFF101820);
        if (document == null || nodeLayout == null) return;
        refreshIfChanged();
        float screenWidth = getWidth();
        float screenHeight = getHeight();
        ViewTransform vt = viewport;
        // The view size is fed to the transform on every draw so zoom and offset follow size
        // changes.
        vt.setViewSize(screenWidth, screenHeight);
        zoom = vt.scale;
        offsetX = vt.offsetX;
        offsetY = vt.offsetY;

        canvas.save();
            canvas.translate(offsetX, offsetY);
            float s = zoom;
            canvas.scale(s, s);
            // Scene drawing is clipped to the 1920 by 720 canvas; outside it only the backdrop
            // remains.
            canvas.clipRect(0, 0, 1920, 720);

            ThemeBuilder2.ViewNode screenNode = layout.root;
            float[] clear = screenNode == null
                    ? new float[]{0f,0f,0f,1f} : screenNode.getFloats("Screen.ClearColor", 0, 0, 0, 1);
            canvas.drawColor(toArgb(clear));

            boolean overlayDrawn = false;
            ThemeBuilder2.ViewNode hitTarget = null;
            RectF destination = this.tempRect;
            Paint paint = this.textPaint;
            int[] mapBounds = this.mapBounds;
            for (ThemeBuilder2.ViewNode node : layout.nodes) {
                // Overlay layers are drawn once, just before the first node whose path starts with
                // the mask prefix, so those masks draw over them. Without such a node they are
                // drawn after all nodes at the check further down.
                if (!overlayDrawn && node.path.startsWith("Screen/RootPage/Mask_")) {
                    drawLayers(canvas, overlayLayers);
                    overlayDrawn = true;
                }
                drawNode(canvas, node, false);

                // At the root page the background, map preview and base layers are drawn over the
                // root page itself and under every node later in the list.
                if (node.path.equals("Screen/RootPage")) {
                    // Uses image index 2 at night or 1 by day when the document has that image,
                    // else 0. For example, night mode with no night image asks for "@background0".
                    Bitmap background = imageCache.getBitmap("@background" +
                            (document.getBackgroundImage(night ? 2 : 1) == null ? 0 : night ? 2 : 1));
                    if (background != null) {
                        destination.set(0, 0, 1920, 720);
                        fillPaint.setAlpha(255);
                        canvas.drawBitmap(background, null, destination, fillPaint);
                    }
                    if (mapPreview) {
                        canvas.save();
                            canvas.translate(mapBounds[0], mapBounds[1]);
                            canvas.clipRect(0, 0, mapBounds[2], mapBounds[3]);
                            // Example: a 960 by 720 region gives scale candidates 0.5 and 1. Mode
                            // 0 uses 0.5 and centers with a vertical offset of (720 - 360) / 2 =
                            // 180. Other modes use 1 and shift by (960 - 1920) / 2 = -480,
                            // cropping the sides.
                            float fitScale = mapMode == 0
                                    ? Math.min((float) mapBounds[2] / 1920, (float) mapBounds[3] / 720)
                                    : Math.max((float) mapBounds[2] / 1920, (float) mapBounds[3] / 720);
                            canvas.translate((mapBounds[2] - 1920 * fitScale) / 2f,
                                    (mapBounds[3] - 720 * fitScale) / 2f);
                            // The streets are drawn in a 1280 by 480 space, and the extra factor
                            // 1.5 stretches that to 1920 by 720 before the fit scale applies.
                            float previewScale = fitScale * 1.5f;
                            canvas.scale(previewScale, previewScale);
                            canvas.drawColor(night ? 0xFF202E39 : 0xFFE4E9E4);
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setStrokeCap(Paint.Cap.ROUND);
                            paint.setColor(night ? 0xFF294C60 : 0xFFB6D7E5);
                            paint.setStrokeWidth(90);
                            canvas.drawPath(bandPath, paint);
                            paint.setStrokeCap(Paint.Cap.BUTT);
                            // Each street is drawn twice, a wider casing first and then a narrower
                            // center stroke on top.
                            for (int x = -100; x < 1400; x += 170) {
                                paint.setColor(night ? 0xFF3B4B55 : 0xFFC7D0C5);
                                paint.setStrokeWidth(26);
                                canvas.drawLine(x, 0, x + 180, 480, paint);
                                paint.setColor(night ? 0xFF65727A : 0xFFFFFFFF);
                                paint.setStrokeWidth(18);
                                canvas.drawLine(x, 0, x + 180, 480, paint);
                            }
                            for (int y2 = 80; y2 < 480; y2 += 110) {
                                paint.setColor(night ? 0xFF3B4B55 : 0xFFC7D0C5);
                                paint.setStrokeWidth(30);
                                canvas.drawLine(0, y2, 1280, y2, paint);
                                paint.setColor(night ? 0xFF65727A : 0xFFFFFFFF);
                                paint.setStrokeWidth(22);
                                canvas.drawLine(0, y2, 1280, y2, paint);
                            }
                            paint.setStyle(Paint.Style.FILL);
                        canvas.restore();
                    }
                    drawLayers(canvas, baseLayers);
                }

                // Picks the node to outline for the selected, unlocked component. The first match
                // is always taken, and later matches replace it only if they are visible with
                // positive opacity.
                if (selectedComponent != null && node.binding == selectedComponent && !selectedComponent.locked
                        && (selectedNode == null || node == selectedNode)) {
                    NodeLayout.NodeState s2 = nodeLayout.nodeStates.get(node);
                    if (hitTarget == null || s2 != null && s2.visible && s2.opacity > 0f)
                        hitTarget = node;
                }
            }

            if (!overlayDrawn)
                drawLayers(canvas, overlayLayers);

            // Isolation dims the whole scene and then redraws the overlay's kept nodes at full
            // visibility on top. It is suppressed while map editing, box selecting or a layer is
            // selected.
            if (isolateSelection && selectedNode != null && !mapEditing
                    && !boxSelecting && selectedLayer == null) {
                paint.setColor(0xB3000000);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(0, 0, 1920, 720, paint);
                for (ThemeBuilder2.ViewNode kept : getSelectionOverlay().visibleItems)
                    drawNode(canvas, kept, true);
            }

            // Dashed outlines mark nodes listed in dataFilter that have signals, are unlocked, and
            // are currently invisible or transparent. Nodes without layout state are skipped.
            if (hiddenData) {
                for (ThemeBuilder2.ViewNode node : layout.nodes) {
                    NodeLayout.NodeState state = nodeLayout.nodeStates.get(node);
                    if (node.binding == null || !dataFilter.contains(node.instanceKey)) continue;
                    if (!node.binding.hasSignals || node.binding.locked) continue;
                    if (state != null && (!state.visible || state.opacity <= 0f))
                        drawLayerOutline(canvas, node, false);
                }
            }

            if (boxSelecting) {
                paint.setColor(0xFF56BFE8);
                paint.setAlpha(255);
                paint.setStrokeWidth(2f / zoom);
                paint.setStyle(Paint.Style.STROKE);
                if (selection != null) {
                    for (float[] b : selectionBoxes)
                        canvas.drawRect(b[0], b[1], b[2], b[3], paint);
                    if (selectionBounds != null) {
                        paint.setColor(0xFFFFBC42);
                        paint.setStrokeWidth(3f / zoom);
                        canvas.drawRect(selectionBounds[0], selectionBounds[1],
                                selectionBounds[2], selectionBounds[3], paint);
                    }
                }
                // The marquee is normalized with min and max so dragging up or left still gives a
                // positive rectangle.
                if (boxStartedOutside) {
                    destination.set(min(dragStartX, dragEndX), min(dragStartY, dragEndY),
                            max(dragStartX, dragEndX), max(dragStartY, dragEndY));
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(0x3356BFE8);
                    canvas.drawRect(destination, paint);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(0xFF56BFE8);
                    canvas.drawRect(destination, paint);
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setAlpha(255);
            } else if (mapEditing) {
                float mapLeft = mapBounds[0];
                float mapTop = mapBounds[1];
                float mapRight = mapLeft + mapBounds[2];
                float mapBottom = mapTop + mapBounds[3];
                // Dividing by zoom keeps the frame inset, stroke and corner handles a fixed size
                // on screen; each handle is an 18-pixel square.
                float handle = 9f / zoom;
                paint.setColor(0xFF24A7EA);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(3f / zoom);
                canvas.drawRect(mapLeft + 2f / zoom, mapTop + 2f / zoom,
                        mapRight - 2f / zoom, mapBottom - 2f / zoom, paint);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(mapLeft, mapTop, mapLeft + handle * 2, mapTop + handle * 2, paint);
                canvas.drawRect(mapRight - handle * 2, mapTop, mapRight, mapTop + handle * 2, paint);
                canvas.drawRect(mapLeft, mapBottom - handle * 2, mapLeft + handle * 2, mapBottom, paint);
                canvas.drawRect(mapRight - handle * 2, mapBottom - handle * 2, mapRight, mapBottom, paint);
            } else if (selectedLayer != null && document.layers.contains(selectedLayer)) {
                canvas.save();
                    canvas.translate(selectedLayer.x, selectedLayer.y);
                    canvas.rotate((float) Math.toDegrees(selectedLayer.rotation));
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(0xFFFFBC42);
                    paint.setStrokeWidth(3f / zoom);
                    canvas.drawRect(0, 0, selectedLayer.width, selectedLayer.height, paint);
                    paint.setStyle(Paint.Style.FILL);
                canvas.restore();
            } else if (hitTarget != null) {
                // Slot nodes get dashed slot outlines on the target and on every other bound node
                // with slot index 4 or more. Other targets get a box around their transformed
                // corners.
                if (DeviceFeatures.slotIndex(hitTarget.path) != 0) {
                    for (ThemeBuilder2.ViewNode node : layout.nodes) {
                        if (node != hitTarget && node.binding != null && DeviceFeatures.slotIndex(node.path) >= 4)
                            drawSlotOutline(canvas, node);
                    }
                    drawSlotOutline(canvas, hitTarget);
                } else drawLayerOutline(canvas, hitTarget, true);
            }
        canvas.restore();
    }

    @Override
    public final boolean performClick() {
        super.performClick();
        return true;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (layout == null || nodeLayout == null || !isEnabled()) return false;

        // Refreshing at press means hit tests below run on the current layout even if no draw has
        // happened since the last edit.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (host != null) ((KzbEditorDialogFragment) host).clearFieldFocus();
            refreshIfChanged();
        }

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) touchActive = false;
        // A cancel during a multi-finger gesture ends it and hands interception back to the
        // parent.
        boolean middle = action == MotionEvent.ACTION_CANCEL && touchActive;
        int[] mapBounds = this.mapBounds;
        ViewTransform vt = this.viewport;
        LayerPickTask longPress = this.longPressTask;
        if (middle) {
            touchActive = false;
            getParent().requestDisallowInterceptTouchEvent(false);
        } else if (event.getPointerCount() >= 2) {
            if (action == MotionEvent.ACTION_POINTER_UP) {
                // Resetting on pointer up makes the next move re-seed rather than jump by the gap
                // to the remaining finger.
                pinchDistance = 0;
            } else {
                float cx = (event.getX(0) + event.getX(1)) / 2f;
                float cy = (event.getY(0) + event.getY(1)) / 2f;
                float dist = (float) Math.hypot(
                        event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                // Starting a pinch aborts single-finger work: a group scale is committed, a
                // component drag is committed as final, and a map resize is rolled back to its
                // snapshot.
                if (!touchActive || action == MotionEvent.ACTION_POINTER_DOWN) {
                    removeCallbacks(longPress);
                    if (movingSelection) syncSelection(true);
                    boxStartedOutside = movingSelection = false;
                    selectionMover = null;
                    if (dragging && host != null)
                        ((KzbEditorDialogFragment) host).commitElement(selectedComponent, true);
                    hasPressTargets = dragging = false;
                    if (resizeStartBounds != null) {
                        arraycopy(resizeStartBounds, 0, mapBounds, 0, 4);
                        resizeStartBounds = null;
                        resizeMoved = false;
                    }
                    touchActive = true;
                    pinchDistance = dist;
                    pinchMidX = cx;
                    pinchMidY = cy;
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else if (action == MotionEvent.ACTION_MOVE && pinchDistance <= 0) {
                    pinchDistance = dist;
                    pinchMidX = cx;
                    pinchMidY = cy;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    vt.setViewSize(getWidth(), getHeight());
                    if (pinchDistance > 0)
                        vt.zoomAt(dist / pinchDistance, pinchMidX, pinchMidY, cx, cy);
                    pinchDistance = dist;
                    pinchMidX = cx;
                    pinchMidY = cy;
                    syncViewport();
                }
            }
            middle = true;
        } else if (touchActive) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchActive = false;
                getParent().requestDisallowInterceptTouchEvent(false);
            }
            middle = true;
        }
        if (middle) return true;

        // Panning adds raw screen-pixel deltas to the transform's pan and recomputes it; it never
        // touches the document.
        if (canvasPanning) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN -> {
                    panLastX = event.getX();
                    panLastY = event.getY();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                case MotionEvent.ACTION_MOVE -> {
                    vt.setViewSize(getWidth(), getHeight());
                    float dx = event.getX() - panLastX;
                    float dy = event.getY() - panLastY;
                    vt.panX += dx;
                    vt.panY += dy;
                    vt.updateTransform();
                    panLastX = event.getX();
                    panLastY = event.getY();
                    syncViewport();
                }
                case MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                        getParent().requestDisallowInterceptTouchEvent(false);
            }
            return true;
        }

        vt.setViewSize(getWidth(), getHeight());
        zoom = vt.scale;
        offsetX = vt.offsetX;
        offsetY = vt.offsetY;
        // Scene coordinates of the touch, using the transform as of this event.
        float scene_x = (event.getX() - offsetX) / zoom;
        float scene_y = (event.getY() - offsetY) / zoom;
        if (boxSelecting) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN -> {
                    removeCallbacks(longPress);
                    dragStartX = dragEndX = scene_x;
                    dragStartY = dragEndY = scene_y;
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    movingSelection = false;
                    selectionMover = null;
                    // Lands outside when there is no group or the press falls outside the union
                    // box; inside, a scale solver is prepared for the picked group.
                    boxStartedOutside = selectionBounds == null
                            || selectionCount() == 0
                            || scene_x < selectionBounds[0] || scene_x > selectionBounds[2]
                            || scene_y < selectionBounds[1] || scene_y > selectionBounds[3];
                    if (!boxStartedOutside)
                        selectionMover = new BoundsSolver.ScaleSolver(selection, nodeLayout);
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                case MotionEvent.ACTION_MOVE -> {
                    dragEndX = scene_x;
                    dragEndY = scene_y;
                    float mdx = event.getX() - touchDownX;
                    float mdy = event.getY() - touchDownY;
                    // Scaling starts only after the slop is passed and the solver reports
                    // solvable. Undo is recorded once at the first scaling move.
                    if (!boxStartedOutside && selectionMover != null && selectionMover.solvable
                            && (movingSelection || mdx * mdx + mdy * mdy > touchSlop * touchSlop)) {
                        if (!movingSelection) {
                            movingSelection = true;
                            if (host != null)
                                ((KzbEditorDialogFragment) host).model.recordUndo();
                        }
                        // The solver gets the total offset from the press, not a per-move delta;
                        // cancelDrag relies on this by passing 0,0 to return the group to its
                        // start.
                        selectionMover.solveScale(scene_x - dragStartX, scene_y - dragStartY);
                        syncSelection(false);
                    }
                }
                case MotionEvent.ACTION_CANCEL -> { cancelDrag(); return true; }
                case MotionEvent.ACTION_UP -> {
                    if (boxStartedOutside) {
                        float ux = event.getX() - touchDownX;
                        float uy = event.getY() - touchDownY;
                        BoundsSolver picked;
                        // A release within the slop counts as a tap and clears the group (picked
                        // stays null); a longer drag picks by marquee.
                        if (ux * ux + uy * uy > touchSlop * touchSlop) {
                            LayerFilterPredicate filter = new LayerFilterPredicate(this, 1);
                            picked = new BoundsSolver();
                            float left = min(dragStartX, scene_x);
                            float top = min(dragStartY, scene_y);
                            float right = max(dragStartX, scene_x);
                            float bottom = max(dragStartY, scene_y);
                            ArrayList<ThemeBuilder2.ViewNode> candidates = new ArrayList<>();
                            Set<DiPlusTheme.ThemeComponent> bindings =
                                    Collections.newSetFromMap(new IdentityHashMap<>());
                            IdentityHashMap<DiPlusTheme.ThemeComponent, Boolean> inside = new IdentityHashMap<>();
                            IdentityHashMap boundsCache = new IdentityHashMap<>();
                            IdentityHashMap filterCache = new IdentityHashMap<>();
                            for (ThemeBuilder2.ViewNode node : layout.nodes) {
                                DiPlusTheme.ThemeComponent item = node.binding;
                                NodeLayout.NodeState state = nodeLayout.nodeStates.get(node);
                                // Unbound, locked and unlaid-out nodes are skipped, as are slot
                                // nodes.
                                if (item == null || item.locked || state == null) continue;
                                if (node.path.contains("/DiPlusSlot_")) continue;
                                float[] bounds = BoundsSolver.computeBounds(node, layout, nodeLayout, boundsCache);
                                // A binding counts as inside only if every one of its nodes is.
                                inside.put(item, node != layout.root && !node.path.equals("Screen/RootPage")
                                        && BoundsSolver.fitsWithin(left, top, right, bottom, bounds)
                                        && !BoundsSolver.anyMatch(node, filter, filterCache)
                                        && !Boolean.FALSE.equals(inside.get(item)));
                                // Collects the first rendered node of each binding whose fifth
                                // bounds value is positive.
                                if (state.visible && state.opacity > 0f && bounds[4] > 0f && bindings.add(item))
                                    candidates.add(node);
                            }
                            candidates.removeIf(new androidx.media3.common.b(inside, 5));
                            // Rebuilt from the surviving candidates so the ancestor walk below
                            // sees only bindings that are still candidates.
                            bindings.clear();
                            for (ThemeBuilder2.ViewNode node : candidates)
                                bindings.add(node.binding);
                            // Keep only candidates with no picked ancestor.
                            for (ThemeBuilder2.ViewNode node : candidates) {
                                ThemeBuilder2.ViewNode parent = node.parent;
                                while (parent != null && !bindings.contains(parent.binding))
                                    parent = parent.parent;
                                if (parent == null) picked.nodes.add(node);
                            }
                            // Image layers join the pick only when visible, not transparent, and
                            // fully inside the marquee.
                            for (KzbLayers.LayerItem layer : document.layers) {
                                if (layer.visible && layer.opacity > 0f && BoundsSolver.fitsWithin(
                                        left, top, right, bottom, BoundsSolver.rotatedBounds(layer)))
                                    picked.layers.add(layer);
                            }
                        } else {
                            picked = null;
                        }
                        selection = picked;
                        updateSelectionBounds();
                        if (host != null) ((KzbEditorDialogFragment) host).refreshToggles();
                    } else if (movingSelection) syncSelection(true);
                    boxStartedOutside = movingSelection = false;
                    selectionMover = null;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    invalidate();
                    super.performClick();
                    return true;
                }
                // Other actions are consumed without a redraw.
                default -> { return true; }
            }
            invalidate();
            return true;
        }

        if (mapEditing) {
            boolean handled = false;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN -> {
                    float left = mapBounds[0];
                    float top = mapBounds[1];
                    float right = left + mapBounds[2];
                    float bottom = top + mapBounds[3];
                    // The grab margin is 24 screen pixels; at zoom 0.5 it is 48 scene units. A
                    // press outside the region plus margin starts nothing.
                    float grab = 24f / zoom;
                    if (scene_x >= left - grab && scene_x <= right + grab
                            && scene_y >= top - grab && scene_y <= bottom + grab) {
                        resizeHandles = 0;
                        // The left edge wins over the right, and top over bottom, when a narrow
                        // region puts both within reach. A press away from every edge leaves 0,
                        // which moves the region.
                        if (Math.abs(scene_x - left) < grab) resizeHandles |= 1;
                        else if (Math.abs(scene_x - right) < grab) resizeHandles |= 2;
                        if (Math.abs(scene_y - top) < grab) resizeHandles |= 4;
                        else if (Math.abs(scene_y - bottom) < grab) resizeHandles |= 8;
                        resizeStartBounds = mapBounds.clone();
                        resizeStartX = scene_x;
                        resizeStartY = scene_y;
                        resizeMoved = false;
                        getParent().requestDisallowInterceptTouchEvent(true);
                        handled = true;
                    }
                }
                case MotionEvent.ACTION_MOVE -> {
                    if (resizeStartBounds != null) {
                        float dx = scene_x - resizeStartX;
                        float dy = scene_y - resizeStartY;
                        float distance = dx * dx + dy * dy;
                        // The scene distance squared is multiplied by zoom squared, so the slop is
                        // compared in screen pixels.
                        if (!resizeMoved && distance * zoom * zoom <= touchSlop * touchSlop) {
                            handled = true;
                            break;
                        }
                        resizeMoved = true;
                        // Snap the drag to a 4-pixel grid.
                        int snapX = Math.round(dx / 4f) * 4;
                        int snapY = Math.round(dy / 4f) * 4;
                        int r = resizeStartBounds[0] + resizeStartBounds[2];
                        int b = resizeStartBounds[1] + resizeStartBounds[3];
                        if (resizeHandles == 0) {
                            // Moving keeps the size and clamps the origin inside the scene.
                            // Example: width 800 and start x 1200 with snap 100 gives min(1120,
                            // 1300), which is 1120.
                            mapBounds[0] = Math.max(0, Math.min(1920 - resizeStartBounds[2],
                                    resizeStartBounds[0] + snapX));
                            mapBounds[1] = Math.max(0, Math.min(720 - resizeStartBounds[3],
                                    resizeStartBounds[1] + snapY));
                            r = mapBounds[0] + resizeStartBounds[2];
                            b = mapBounds[1] + resizeStartBounds[3];
                        } else {
                            // Edge drags keep the region at least 64 pixels wide and tall and
                            // inside 1920 by 720. Right and bottom are worked on as absolute
                            // edges, then converted back to sizes below.
                            if ((resizeHandles & 1) != 0)
                                mapBounds[0] = Math.max(0, Math.min(r - 64, resizeStartBounds[0] + snapX));
                            if ((resizeHandles & 2) != 0)
                                r = Math.max(mapBounds[0] + 64, Math.min(1920, r + snapX));
                            if ((resizeHandles & 4) != 0)
                                mapBounds[1] = Math.max(0, Math.min(b - 64, resizeStartBounds[1] + snapY));
                            if ((resizeHandles & 8) != 0)
                                b = Math.max(mapBounds[1] + 64, Math.min(720, b + snapY));
                        }
                        mapBounds[2] = r - mapBounds[0];
                        mapBounds[3] = b - mapBounds[1];
                        handled = true;
                        invalidate();
                    }
                }
                case MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_DOWN,
                        MotionEvent.ACTION_UP -> {
                    if (resizeStartBounds != null) {
                        // Cancel or a second finger restores the snapshot. A moved release asks
                        // the host to apply the region; if it is rejected, the model's stored
                        // region is pushed back into the preview.
                        if (action != MotionEvent.ACTION_UP) {
                            arraycopy(resizeStartBounds, 0, mapBounds, 0, 4);
                        } else if (resizeMoved && host != null) {
                            KzbEditorDialogFragment fragment = (KzbEditorDialogFragment) host;
                            // Restore the stored bounds when the new region is rejected.
                            if (!fragment.applyMapRegion(mapBounds.clone()))
                                fragment.binding.preview.setMapBounds(fragment.model.mapRegion.clone());
                            else
                                fragment.model.notifyChanged();
                        }
                        resizeStartBounds = null;
                        resizeMoved = false;
                        handled = true;
                        getParent().requestDisallowInterceptTouchEvent(false);
                        invalidate();
                    }
                }
                default -> handled = resizeStartBounds != null;
            }
            // A press is always claimed so the rest of the gesture arrives here even when it
            // missed the region.
            return handled || event.getActionMasked() == MotionEvent.ACTION_DOWN;
        }

        // Without hit targets from the press, later events are declined so the parent may handle
        // them.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN && !hasPressTargets) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN -> {
                selectedLayer = null;
                hitNodes.clear();
                dragging = dragStarted = dragMoved = longPressed = false;
                touchDownX = event.getX();
                touchDownY = event.getY();
                ArrayList<ThemeBuilder2.ViewNode> chain = new ArrayList<>();
                IdentityHashMap<DiPlusTheme.ThemeComponent, Boolean> seen = new IdentityHashMap<>();
                ThemeBuilder2 tree = nodeLayout.tree;
                // Walks nodes from last to first, so nodes drawn on top are tested first.
                for (int i = tree.nodes.size() - 1; i >= 0; i--) {
                    ThemeBuilder2.ViewNode node = tree.nodes.get(i);
                    NodeLayout.NodeState s = nodeLayout.nodeStates.get(node);
                    if (s == null || !s.visible || s.opacity <= 0f) continue;
                    String textureRef = tree.resolveTexture(node);
                    String text = node.getString("TextBlockConcept.Text");
                    // Only textured or text nodes can be hit; a node with neither is skipped.
                    if (textureRef.isEmpty() && text.isEmpty())
                        continue;
                    float[] local = s.inverseTransform(scene_x, scene_y);
                    if (local == null)
                        continue;
                    // A texture hit is inside the node's local 0..originX by 0..originY box, and a
                    // text hit is inside the laid-out text box. A point that cannot be inverted is
                    // skipped.
                    boolean hit = !textureRef.isEmpty()
                            && local[0] >= 0 && local[1] >= 0
                            && local[0] <= s.originX && local[1] <= s.originY;
                    if (!hit && !text.isEmpty())
                        hit = local[0] >= s.textX && local[0] <= s.textX + s.textWidth
                                && local[1] >= s.textY && local[1] <= s.textY + s.textHeight;
                    if (!hit)
                        continue;
                    // Adds the hit node and each ancestor with an unlocked binding, once per
                    // binding, in order from the hit node upward. Ancestors whose local area
                    // reaches 1080 × 960 are passed over, but the hit node itself never is.
                    for (ThemeBuilder2.ViewNode n = node; n != null; n = n.parent) {
                        DiPlusTheme.ThemeComponent item = n.binding;
                        NodeLayout.NodeState candidate = nodeLayout.nodeStates.get(n);
                        if (item == null || item.locked || candidate == null)
                            continue;
                        if (n != node && candidate.originX * candidate.originY >= 1080f * 960f)
                            continue;
                        if (seen.put(item, Boolean.TRUE) == null)
                            chain.add(n);
                    }
                }
                hitNodes.addAll(chain);
                // In isolation, a press inside the selection overlay's bounds puts the selected
                // node first so a tap keeps it.
                if (isolateSelection && selectedNode != null) {
                    float[] selectedBounds = getSelectionOverlay().bounds;
                    if (scene_x >= selectedBounds[0] && scene_x <= selectedBounds[2]
                            && scene_y >= selectedBounds[1] && scene_y <= selectedBounds[3]) {
                        hitNodes.remove(selectedNode);
                        hitNodes.add(0, selectedNode);
                    }
                }
                // Slot nodes of the selected component move to the front when the press falls
                // inside their slot rectangle in local space.
                if (selectedComponent != null && !selectedComponent.locked) {
                    for (ThemeBuilder2.ViewNode node : layout.nodes) {
                        if (node.binding != selectedComponent || selectedNode != null && node != selectedNode)
                            continue;
                        if (DeviceFeatures.slotIndex(node.path) == 0)
                            continue;
                        NodeLayout.NodeState s = nodeLayout.nodeStates.get(node);
                        float[] local = s == null ? null : s.inverseTransform(scene_x, scene_y);
                        float[] slot = DeviceFeatures.slotRect(DeviceFeatures.slotIndex(node.path));
                        if (local == null || local[0] < slot[0] || local[0] > slot[0] + slot[2] ||
                                local[1] < slot[1] || local[1] > slot[1] + slot[3])
                            continue;
                        hitNodes.remove(node);
                        hitNodes.add(0, node);
                    }
                }
                // Sets up the drag from the first hit that belongs to the selected component and
                // is not under a locked key; dragStarted stops later nodes from overriding it.
                for (ThemeBuilder2.ViewNode node : hitNodes) {
                    if (node.binding != selectedComponent || selectedNode != null && node != selectedNode
                            || isHiddenNode(node) || dragStarted)
                        continue;
                    dragLayerState = node.parent == null ? null
                            : nodeLayout.nodeStates.get(node.parent);
                    float[] local = dragLayerState == null
                            ? new float[]{scene_x, scene_y}
                            : dragLayerState.inverseTransform(scene_x, scene_y);
                    if (local == null) continue;
                    dragAnchorX = local[0];
                    dragAnchorY = local[1];
                    dragOrigX = selectedComponent.translateX;
                    dragOrigY = selectedComponent.translateY;
                    dragStarted = true;
                }
                // A miss is consumed but neither blocks parent interception nor posts the
                // long-press task.
                hasPressTargets = !hitNodes.isEmpty();
                if (!hasPressTargets) return true;
                getParent().requestDisallowInterceptTouchEvent(true);
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
            }
            case MotionEvent.ACTION_POINTER_DOWN -> {
                // A second finger ends the press and puts any dragged component back at its start
                // position.
                endPress();
                return true;
            }
            case MotionEvent.ACTION_MOVE -> {
                float mdx = event.getX() - touchDownX;
                float mdy = event.getY() - touchDownY;
                // Movement inside the slop is ignored until a drag has begun; once dragging, every
                // move applies.
                if (!dragging && mdx * mdx + mdy * mdy <= touchSlop * touchSlop)
                    return true;
                longPressed = true;
                removeCallbacks(longPress);
                if (!dragStarted || dragMoved) return true;

                if (!dragging) {
                    dragging = true;
                    if (host != null)
                        ((KzbEditorDialogFragment) host).model.recordUndo();
                }
                float[] local = dragLayerState == null
                        ? new float[]{scene_x, scene_y}
                        : dragLayerState.inverseTransform(scene_x, scene_y);
                if (local == null) return true;
                // Translation is rounded and clamped to ±10000. Example: orig 100, anchor 50 and
                // local 80 give 130.
                selectedComponent.translateX = Math.round(Math.max(-10000f,
                        Math.min(10000f, dragOrigX + local[0] - dragAnchorX)));
                selectedComponent.translateY = Math.round(Math.max(-10000f,
                        Math.min(10000f, dragOrigY + local[1] - dragAnchorY)));
                // Live moves commit with false; the final commit on release or pinch passes true.
                if (host != null)
                    ((KzbEditorDialogFragment) host).commitElement(selectedComponent, false);
                invalidate();
            }
            case MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                removeCallbacks(longPress);
                if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    endPress();
                    return true;
                }
                if (dragging) {
                    if (host != null)
                        ((KzbEditorDialogFragment) host).commitElement(selectedComponent, true);
                } else if (!dragMoved && !longPressed) {
                    float tdx = event.getX() - touchDownX;
                    float tdy = event.getY() - touchDownY;
                    if (tdx * tdx + tdy * tdy <= touchSlop * touchSlop)
                        selectNode(hitNodes.get(0));
                }
                hasPressTargets = dragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                invalidate();
                super.performClick();
                return true;
            }
        }
        return true;
    }

    /**
     * Zooms about the view center, or about the selected node's center when that node is rendered
     * and its center is on screen. Example: bounds 100,0,300,200 at scale 0.5 with offset 20,10
     * give a pivot of 120,60.
     */
    public final void zoomAt(float factor) {
        refreshIfChanged();
        ViewTransform vt = viewport;
        vt.setViewSize(getWidth(), getHeight());
        float pivotX = getWidth() / 2f;
        float pivotY = getHeight() / 2f;
        if (selectedNode != null && isRenderedNode(selectedNode)) {
            float[] bounds = nodeLayout.boundsOf(selectedNode);
            float x = vt.offsetX + (bounds[0] + bounds[2]) / 2f * vt.scale;
            float y = vt.offsetY + (bounds[1] + bounds[3]) / 2f * vt.scale;
            if (Float.isFinite(x) && x >= 0 && x <= getWidth()
                    && Float.isFinite(y) && y >= 0 && y <= getHeight()) {
                pivotX = x;
                pivotY = y;
            }
        }
        vt.zoomAt(factor, pivotX, pivotY, pivotX, pivotY);
        syncViewport();
    }

    public void setDataFilter(Set<String> v) {
        dataFilter = v;
        invalidate();
    }

    /**
     * The ids are copied into both this view's set and the layout's hidden-name set, then a
     * rebuild is flagged.
     */
    public void setPreviewData(Set<String> ids) {
        previewIds.clear();
        previewIds.addAll(ids);
        if (layout != null) {
            layout.hiddenNames.clear();
            layout.hiddenNames.addAll(ids);
        }
        needsRebuild = true;
        invalidate();
    }

    public void setPreviewState(RenderSettings settings) {
        // Stores a copy, so later changes to the caller's object do not reach the preview.
        RenderSettings state = previewState = settings.copy();
        if (layout != null) layout.vehicleState = state;
        needsRebuild = true;
        invalidate();
    }

    public void setNight(boolean v) {
        // Setting the same value again does nothing, so no relayout is forced.
        if (night == v) return;
        night = v;
        needsRebuild = true;
        invalidate();
    }

    public void setAllIcons(boolean v) {
        allIcons = v;
        // Forwards the flag to the layout and forces a rebuild so the next draw reflects it.
        if (layout != null) layout.nightMode = v;
        needsRebuild = true;
        invalidate();
    }

    public void setSelectedLayer(KzbLayers.LayerItem layer) {
        // Picking a layer ends box selection; passing null only clears the layer outline.
        if (layer != null) setBoxSelecting(false);
        selectedLayer = layer;
        invalidate();
    }

    public void setSelectionRedraw(Runnable listener) {
        selectionRedrawListener = listener;
    }

    public void setMapBounds(int[] bounds) {
        // The argument needs at least four values: x, y, width and height.
        arraycopy(bounds, 0, mapBounds, 0, 4);
        invalidate();
    }

    public void setMapEditing(boolean v) {
        // Turning map editing on ends box selection. Any pending long press is removed and the
        // resize snapshot is dropped.
        if (v) setBoxSelecting(false);
        removeCallbacks(longPressTask);
        mapEditing = v;
        resizeMoved = false;
        resizeStartBounds = null;
        invalidate();
    }

    public void setBoxSelecting(boolean v) {
        // The order matters: a group scale is reverted and a component drag is reverted before the
        // group is cleared. Turning box selection on also switches off panning, map editing,
        // isolation and any selected layer.
        cancelDrag();
        endPress();
        boxSelecting = v;
        clearSelection();
        if (v) {
            canvasPanning = false;
            setMapEditing(false);
            isolateSelection = false;
            selectedLayer = null;
        }
    }

    public void setIsolateSelection(boolean v) {
        // Isolation and box selection exclude each other, so enabling isolation ends box
        // selection.
        if (v && boxSelecting) setBoxSelecting(false);
        isolateSelection = v;
        invalidate();
    }

    public void setCanvasPanning(boolean v) {
        // Panning excludes box selection, and any press in progress is ended so a drag cannot
        // continue under panning.
        if (v) setBoxSelecting(false);
        endPress();
        canvasPanning = v;
        invalidate();
    }

    public void setMapMode(int mode) {
        mapMode = mode;
        invalidate();
    }

    public void setMapPreview(boolean v) {
        mapPreview = v;
        invalidate();
    }

    public void setHiddenData(boolean v) {
        hiddenData = v;
        invalidate();
    }

    /**
     * If a drag is in progress, the component's translation is put back to its press values and
     * committed as final. In every case the press state is cleared and the parent may intercept
     * again.
     */
    public final void endPress() {
        removeCallbacks(longPressTask);
        if (dragging) {
            selectedComponent.translateX = dragOrigX;
            selectedComponent.translateY = dragOrigY;
            if (host != null)
                ((KzbEditorDialogFragment) host).commitElement(selectedComponent, true);
        }
        hasPressTargets = dragging = false;
        getParent().requestDisallowInterceptTouchEvent(false);
        invalidate();
    }

    /**
     * Returns true when the node or any ancestor has its instance key in lockedKeys; a null node
     * gives false.
     */
    public final boolean isHiddenNode(ThemeBuilder2.ViewNode node) {
        for (; node != null; node = node.parent)
            if (lockedKeys.contains(node.instanceKey)) return true;
        return false;
    }

    /** A node is left out of marquee picks while it or an ancestor is locked. */
    public final boolean isExcluded(ThemeBuilder2.ViewNode node) {
        return isHiddenNode(node);
    }

    /**
     * Returns false when there is no layout, no state, or the node is hidden or fully transparent.
     */
    public final boolean isRenderedNode(ThemeBuilder2.ViewNode node) {
        NodeLayout.NodeState state = nodeLayout == null
                ? null : nodeLayout.nodeStates.get(node);
        return state != null && state.visible && state.opacity > 0f;
    }

    /**
     * Maps the node's four local corners into the scene and outlines their axis-aligned box, at
     * least 20 units on each side. Non-finite corners draw nothing. A hidden node gets a dashed
     * line, and the unselected style is thinner and translucent.
     */
    public final void drawLayerOutline(Canvas canvas, ThemeBuilder2.ViewNode node, boolean selected) {
        NodeLayout.NodeState state = nodeLayout.nodeStates.get(node);
        if (state == null) return;
        float[] topRight = state.transform(0, 0);
        float[] botRight = state.transform(state.originX, 0);
        float[] botLeft = state.transform(state.originX, state.originY);
        float[] topLeft = state.transform(0, state.originY);
        float left = min(min(topRight[0], botRight[0]), min(botLeft[0], topLeft[0]));
        float right = max(max(topRight[0], botRight[0]), max(botLeft[0], topLeft[0]));
        float top = min(min(topRight[1], botRight[1]), min(botLeft[1], topLeft[1]));
        float bottom = max(max(topRight[1], botRight[1]), max(botLeft[1], topLeft[1]));
        if (!Float.isFinite(left) || !Float.isFinite(top)) return;
        boolean ghost = !state.visible || state.opacity <= 0f;
        Paint paint = this.textPaint;
        paint.setColor(selected ? 0xFFFFBC42 : 0xFF56BFE8);
        paint.setAlpha(selected ? 255 : 110);
        paint.setStrokeWidth((selected ? 3 : 1) / zoom);
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(ghost ? dashEffect : null);
        canvas.drawRect(left, top, max(left + 20, right), max(top + 20f, bottom), paint);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);
    }

    /**
     * Draws the slot rectangle for the node's slot index in the node's local space as a dashed
     * rounded frame, 3 screen pixels wide.
     */
    public final void drawSlotOutline(Canvas canvas, ThemeBuilder2.ViewNode node) {
        NodeLayout.NodeState state = nodeLayout.nodeStates.get(node);
        if (state == null) return;
        float[] slot = DeviceFeatures.slotRect(DeviceFeatures.slotIndex(node.path));
        tempMatrix.setValues(new float[]{
                state.matrix[0], state.matrix[2], state.matrix[4],
                state.matrix[1], state.matrix[3], state.matrix[5],
                0, 0, 1});
        canvas.save();
        canvas.concat(tempMatrix);
        tempRect.set(slot[0], slot[1], slot[0] + slot[2], slot[1] + slot[3]);
        Paint paint = this.textPaint;
        paint.setColor(0xFFFFBC42);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f / zoom);
        paint.setPathEffect(dashEffect);
        canvas.drawRoundRect(tempRect, 12, 12, paint);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        canvas.restore();
    }

    /**
     * Choosing a different node clears the group selection and the overlay cache; choosing the
     * same node keeps both. The redraw listener runs in either case.
     */
    public final void setSelectedNode(ThemeBuilder2.ViewNode node) {
        if (selectedNode != node) {
            overlay = null;
            clearSelection();
        }
        selectedNode = node;
        selectedComponent = node == null ? null : node.binding;
        invalidate();
        if (selectionRedrawListener != null) selectionRedrawListener.run();
    }

    /**
     * Clears the group and its boxes, and lets the host refresh its toggle controls.
     */
    public final void clearSelection() {
        selection = null;
        selectionBounds = null;
        selectionBoxes.clear();
        invalidate();
        if (host != null) ((KzbEditorDialogFragment) host).refreshToggles();
    }

    /**
     * Each visible, non-transparent layer with a loaded bitmap is drawn from its top-left corner,
     * rotated by its radians, and stretched to its width and height.
     */
    public final void drawLayers(Canvas canvas, List<KzbLayers.LayerItem> items) {
        for (KzbLayers.LayerItem layer : items) {
            if (!layer.visible || layer.opacity <= 0f) continue;
            Bitmap bitmap = imageCache.getBitmap(KzbLayers.getImagePath(layer));
            if (bitmap == null) continue;
            canvas.save();
            canvas.translate(layer.x, layer.y);
            canvas.rotate((float) Math.toDegrees(layer.rotation));
            RectF bounds = this.tempRect;
            bounds.set(0, 0, layer.width, layer.height);
            fillPaint.setAlpha(Math.round(layer.opacity * 255));
            canvas.drawBitmap(bitmap, null, bounds, fillPaint);
            canvas.restore();
        }
        fillPaint.setAlpha(255);
    }

    /**
     * An active group scale is solved back to a zero offset, which returns the group to where it
     * started, and then committed.
     */
    public final void cancelDrag() {
        if (movingSelection && selectionMover != null) {
            selectionMover.solveScale(0, 0);
            syncSelection(true);
        }
        boxStartedOutside = movingSelection = false;
        selectionMover = null;
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
        invalidate();
    }

    /**
     * Copies the transform into the cached fields and reports the zoom to the host's label.
     */
    public final void syncViewport() {
        zoom = viewport.scale;
        offsetX = viewport.offsetX;
        offsetY = viewport.offsetY;
        if (host != null) ((KzbEditorDialogFragment) host).updateZoomLabel(viewport.zoom);
        invalidate();
    }

    public final LayoutBounds getSelectionOverlay() {
        // Rebuilt only when missing or made for a different root than the current selectedNode.
        if (overlay == null || overlay.root != selectedNode)
            overlay = new LayoutBounds(layout, nodeLayout, selectedNode);
        return overlay;
    }

    /**
     * Converts an RGBA array of 0..1 floats to ARGB, and any other length gives white. Example:
     * {1, 0.5, 0, 1} gives 0xFFFF8000, since round(127.5) is 128.
     */
    public static int toArgb(float[] color) {
        if (color.length != 4) return Color.WHITE;
        return Math.round(color[3] * 255) << 24
                | Math.round(color[0] * 255) << 16
                | Math.round(color[1] * 255) << 8
                | Math.round(color[2] * 255);
    }

    @Override
    public final void onDetachedFromWindow() {
        // Stops the pending long press, dismisses the dialog and closes the image cache. The cache
        // and document are then released, so a later draw returns early.
        removeCallbacks(longPressTask);
        if (dialog != null) dialog.dismiss();
        if (imageCache != null) imageCache.close();
        imageCache = null;
        document = null;
        super.onDetachedFromWindow();
    }

}
