package com.elreto.diplus.display.theme;

import app.theme.editor.LayerFilterPredicate;
import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * Bounds helpers over the shared {@link NodeLayout} transforms, plus a solver
 * ({@link ScaleSolver}) that moves a set of view nodes and KZB layers by one
 * uniformly scaled offset.
 */
public final class BoundsSolver {
  /** View nodes whose bound components the solver moves. */
  public final ArrayList<ThemeBuilder2.ViewNode> nodes = new ArrayList<>();
  /** KZB layers the solver moves. */
  public final ArrayList<KzbLayers.LayerItem> layers = new ArrayList<>();

  /** World bounds {minX, minY, maxX, maxY, anyVisible} of a subtree's textured and
      text content, memoized per node. */
  public static float[] computeBounds(ThemeBuilder2.ViewNode node, ThemeBuilder2 tree, NodeLayout layout,
      IdentityHashMap<ThemeBuilder2.ViewNode, float[]> memo) {
    var cached = memo.get(node);
    if (cached != null) return cached;
    var r = new float[] {
      Float.POSITIVE_INFINITY,
      Float.POSITIVE_INFINITY,
      Float.NEGATIVE_INFINITY,
      Float.NEGATIVE_INFINITY,
      0
    };
    // The empty result goes into the memo before it is filled, and is then filled in place, so
    // later lookups get the complete array.
    memo.put(node, r);
    var state = layout.nodeStates.get(node);
    // A node that was never laid out contributes empty bounds, and its children are not visited.
    if (state == null) return r;
    boolean isImage = !tree.resolveTexture(node).isEmpty();
    boolean isText = !node.getString("TextBlockConcept.Text").isEmpty();
    if (isImage || isText) {
      // Content bounds are collected even when hidden or transparent; only the anyVisible flag at
      // index 4 depends on visibility.
      if (state.visible && state.opacity > 0) r[4] = 1;
      float lx = isImage ? 0 : state.textX, ly = isImage ? 0 : state.textY;
      float lw = isImage ? state.originX : state.textWidth;
      float lh = isImage ? state.originY : state.textHeight;
      for (int i = 0; i < 4; i++) {
        // Bits of i pick the corner: bit 0 adds the width, bit 1 adds the height.
        float px = lx + ((i & 1) == 0 ? 0 : lw), py = ly + ((i & 2) == 0 ? 0 : lh);
        float x = state.matrix[0] * px + state.matrix[2] * py + state.matrix[4];
        float y = state.matrix[1] * px + state.matrix[3] * py + state.matrix[5];
        r[0] = Math.min(r[0], x);
        r[1] = Math.min(r[1], y);
        r[2] = Math.max(r[2], x);
        r[3] = Math.max(r[3], y);
      }
    }
    for (ThemeBuilder2.ViewNode child : node.children) {
      var cr = computeBounds(child, tree, layout, memo);
      r[0] = Math.min(r[0], cr[0]);
      r[1] = Math.min(r[1], cr[1]);
      r[2] = Math.max(r[2], cr[2]);
      r[3] = Math.max(r[3], cr[3]);
      r[4] = Math.max(r[4], cr[4]);
    }
    return r;
  }

  /** Whether `node` or any descendant matches {@code pred} (memoized). */
  public static boolean anyMatch(ThemeBuilder2.ViewNode node, LayerFilterPredicate pred, IdentityHashMap memo) {
    var hit = (Boolean)memo.get(node);
    if (hit != null) return hit;
    // Descendants are always visited even after a hit, so the memo covers the whole subtree.
    boolean result = pred.test(node);
    for (ThemeBuilder2.ViewNode child : node.children) {
      result |= anyMatch(child, pred, memo);
    }
    memo.put(node, result);
    return result;
  }

  /** Whether the bounds are finite, non-empty and lie entirely inside
      [left,top]-[right,bottom]. */
  public static boolean fitsWithin(float left, float top, float right, float bottom, float[] b) {
    // Empty bounds, still at plus or minus infinity, fail the finiteness check.
    return Float.isFinite(b[0])
        && Float.isFinite(b[1])
        && b[2] > b[0]
        && b[3] > b[1]
        && b[0] >= left
        && b[1] >= top
        && b[2] <= right
        && b[3] <= bottom;
  }

  // The layer rectangle's AABB ({minx, miny, maxx, maxy}), rotated about its (x,y)
  // origin by layer.rotation.
  public static float[] rotatedBounds(KzbLayers.LayerItem layer) {
    float cos = (float)Math.cos(layer.rotation), sin = (float)Math.sin(layer.rotation);
    // u and v are the rotated width and height edges; the AABB is the min and max over the corners
    // 0, u, v and u+v.
    float ux = layer.width * cos, uy = layer.width * sin;
    float vx = -layer.height * sin, vy = layer.height * cos;
    return new float[] {
      layer.x + Math.min(0, Math.min(ux, Math.min(vx, ux + vx))),
      layer.y + Math.min(0, Math.min(uy, Math.min(vy, uy + vy))),
      layer.x + Math.max(0, Math.max(ux, Math.max(vx, ux + vx))),
      layer.y + Math.max(0, Math.max(uy, Math.max(vy, uy + vy)))
    };
  }

  // Grows `b` so it also covers `o` (union of two bounds {x0,y0,x1,y1}).
  public static void unionBounds(float[] b, float[] o) {
    b[0] = Math.min(b[0], o[0]);
    b[1] = Math.min(b[1], o[1]);
    b[2] = Math.max(b[2], o[2]);
    b[3] = Math.max(b[3], o[3]);
  }

  /** Moves every item by an offset mapped through its own 2x2 factors; the offset is
      scaled down uniformly so that no item ends up beyond +-10000. */
  public static final class ScaleSolver {
    public final ArrayList<ScaleItem> items = new ArrayList();
    // False when a node had no inverse matrix or there is nothing to move.
    public final boolean solvable;

    public final void solveScale(float width, float height) {
      if (solvable && Float.isFinite(width) && Float.isFinite(height)) {
        float scale = 1;
        for (var b : items) {
          float x0 = b.xFactor * width + b.xOffset * height;
          // Largest fraction of the move that keeps this item within +-10000. Example: x0 200 with
          // fixedX 9900 gives (10000-9900)/200 = 0.5. It is clamped to 0..1, so an item already
          // past the limit stops all movement.
          scale = Math.min(scale, x0 == 0 ? 1
              : Math.max(0, Math.min(1, ((x0 > 0 ? 10000f : -10000f) - b.fixedX) / x0)));
          float y0 = b.yFactor * width + b.yOffset * height;
          scale = Math.min(scale, y0 == 0 ? 1
              : Math.max(0, Math.min(1, ((y0 > 0 ? 10000f : -10000f) - b.fixedY) / y0)));
        }
        for (var b : items) {
          // Every item uses the same scale, so relative moves stay proportional.
          float tx = (b.xFactor * width + b.xOffset * height) * scale + b.fixedX;
          float ty = (b.yFactor * width + b.yOffset * height) * scale + b.fixedY;
          if (b.node != null) {
            b.node.translateX = tx;
            b.node.translateY = ty;
          } else {
            b.layer.x = tx;
            b.layer.y = ty;
          }
        }
      }
    }

    public ScaleSolver(BoundsSolver group, NodeLayout layout) {
      boolean ok = true;
      for (ThemeBuilder2.ViewNode r : group.nodes) {
        var b = new ScaleItem(r.binding, null);
        // Any node without an inverse makes the whole solver unsolvable; that item is still added
        // with identity factors.
        var inv = LayoutMatrices.getInverseMatrix(layout, r);
        if (inv == null) ok = false;
        else {
          b.xFactor = inv[0];
          b.xOffset = inv[1];
          b.yFactor = inv[2];
          b.yOffset = inv[3];
        }
        items.add(b);
      }
      // KZB layers keep the identity factors.
      for (KzbLayers.LayerItem l : group.layers) items.add(new ScaleItem(null, l));
      solvable = ok && !items.isEmpty();
    }
  }

  public static final class ScaleItem {
    // Exactly one of node/layer is set.
    public float xOffset;
    public float yFactor;
    /**
     * Default factors form the identity, so the offset passes through unchanged.
     */
    public float xFactor = 1;
    public float yOffset = 1;
    public final DiPlusTheme.ThemeComponent node;
    public final KzbLayers.LayerItem layer;
    public final float fixedX;  // start position, captured at construction
    public final float fixedY;

    public ScaleItem(DiPlusTheme.ThemeComponent node, KzbLayers.LayerItem layer) {
      this.node = node;
      this.layer = layer;
      // The start position is captured once; solveScale always moves relative to it, so repeated
      // calls do not accumulate.
      fixedX = node == null ? layer.x : node.translateX;
      fixedY = node == null ? layer.y : node.translateY;
    }
  }
}
