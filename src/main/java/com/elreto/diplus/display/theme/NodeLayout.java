package com.elreto.diplus.display.theme;

import java.util.IdentityHashMap;

/**
 * Lays out the view tree: {@link #relayout()} fills a {@link NodeState} per node
 * (size, text placement, accumulated 2D matrix, effective opacity and visibility);
 * also computes world-space bounds and caches node sizes.
 */
public final class NodeLayout {
  /** Text metrics the host views supply — text width and line height. */
  public interface TextMeasurer {
    float measureText(ThemeBuilder2.ViewNode binding, String text, float fontSize);

    // Baseline offset applied for vertically centered text. Default: -fontSize.
    default float baselineOffset(ThemeBuilder2.ViewNode binding, float fontSize) {
      return -fontSize;
    }

    // Line box height. Default 1.2 * fontSize.
    default float lineHeight(ThemeBuilder2.ViewNode binding, float fontSize) {
      return fontSize * 1.2f;
    }
  }

  /** Per-node computed geometry produced by {@link #relayout()}. The matrix is a
      column-vector 2D affine {a,b,c,d,tx,ty}: x' = a*x + c*y + tx. */
  public static final class NodeState {
    public float originX;            // layout width
    public float originY;            // layout height
    public float opacity;            // opacity*BlendIntensity, inheritance included
    public float boundsWidth;        // transformed bounding size from sizeOf
    public float boundsHeight;
    public float textX;              // text origin, local
    public float textY;
    public float textWidth;          // measured text size
    public float textHeight;
    public float textBaseline;       // text baseline, local
    public boolean visible;          // Visible property non-zero, not 3D, parents visible

    // Maps a point back through the inverse matrix; null when the matrix is singular.
    public final float[] inverseTransform(float x, float y) {
      // Determinant of the 2x2 part; below 1e-6 the matrix is treated as non-invertible.
      float det = matrix[0] * matrix[3] - matrix[1] * matrix[2];
      if (Math.abs(det) < 1e-6f) return null;
      float dx = x - matrix[4], dy = y - matrix[5];
      return new float[] {
        (matrix[3] * dx - matrix[2] * dy) / det,
        (-matrix[1] * dx + matrix[0] * dy) / det
      };
    }

    /**
     * Identity until layoutNode overwrites it with parent * local.
     */
    public final float[] matrix = {1, 0, 0, 1, 0, 0};

    public final float[] transform(float x, float y) {
      return new float[] {
        matrix[0] * x + matrix[2] * y + matrix[4],
        matrix[1] * x + matrix[3] * y + matrix[5]
      };
    }
  }

  public final IdentityHashMap<ThemeBuilder2.ViewNode, NodeState> nodeStates = new IdentityHashMap<>();
  /** Per-node result of sizeOf, cleared on relayout(). */
  public final IdentityHashMap sizeCache = new IdentityHashMap();
  public final ThemeBuilder2 tree;
  public final TextMeasurer measurer;

  public NodeLayout(ThemeBuilder2 tree, TextMeasurer measurer) {
    this.tree = tree;
    this.measurer = measurer;
  }

  /** Lays out a node and its subtree inside a parent of the given size and matrix.
      callbackOrigin is -1 outside a stack, 0 for a child of a horizontal stack and 1
      for a child of a vertical stack; the offsets are the stack's running position. */
  public final void layoutNode(
      ThemeBuilder2.ViewNode node, float parentW, float parentH, float[] parentMatrix,
      float parentOpacity, boolean ancestorsVisible,
      float originOffX, float originOffY, int callbackOrigin) {
    boolean isStackChild = callbackOrigin >= 0;
    // The same NodeState is reused across relayouts, so fields not written on a given path keep
    // old values; textX, textY and textBaseline keep theirs when text is empty.
    NodeState s = nodeStates.computeIfAbsent(node, k -> new NodeState());
    // Uses the cached size; relayout clears the cache, so sizes are recomputed once per pass.
    float[] sizes = sizeOf(node);
    float[] margin = node.getFloats("Node.HorizontalMargin", 0, 0);
    float[] vMargin = node.getFloats("Node.VerticalMargin", 0, 0);
    // Outside a stack, a stretched (alignment 3) node without its own size fills the
    // parent minus its margins; any other zero size falls back to the parent size.
    int hAlign = (int)node.getFloat("Node.HorizontalAlignment", 3);
    int vAlign = (int)node.getFloat("Node.VerticalAlignment", 3);
    // Example: parentW 1920, margins 10 and 20, alignment 3 with no width gives originX 1890.
    s.originX = (hAlign == 3 && !isStackChild && sizes[0] == 0)
        ? (parentW - margin[0] - margin[1]) : sizes[0];
    s.originY = (vAlign == 3 && !isStackChild && sizes[1] == 0)
        ? (parentH - vMargin[0] - vMargin[1]) : sizes[1];
    // Stack children keep a zero size; they are placed along the stack by the cursor instead.
    if (s.originX == 0 && !isStackChild) s.originX = parentW;
    if (s.originY == 0 && !isStackChild) s.originY = parentH;
    s.boundsWidth = sizes[2];
    s.boundsHeight = sizes[3];

    String text = node.getText();
    if (text.isEmpty()) {
      s.textWidth = 0;
      s.textHeight = 0;
    } else {
      float fontSize = node.getFloat("TextBlockConcept.FontSize", 32);
      float[] pad = node.getFloats("TextBlockConcept.HorizontalPadding", 0, 0);
      float[] vPad = node.getFloats("TextBlockConcept.VerticalPadding", 0, 0);
      s.textWidth = measurer.measureText(node, text, fontSize);
      s.textHeight = measurer.lineHeight(node, fontSize);
      // TextHorizontalAlignment: 1 = far edge, 2 = center, otherwise start;
      // TextVerticalAlignment: 3 = far edge, 2 = center, otherwise start.
      // The offset goes negative when the text is larger than its padded box.
      int textHAlign = (int)node.getFloat("TextBlockConcept.TextHorizontalAlignment", 0);
      int textVAlign = (int)node.getFloat("TextBlockConcept.TextVerticalAlignment", 0);
      // Free space left for alignment. Example: box 200, padding 10+10, text 120 gives 60, so
      // centered text starts at 10 + 30 = 40.
      float innerW = s.originX - pad[0] - pad[1] - s.textWidth;
      float innerH = s.originY - vPad[0] - vPad[1] - s.textHeight;
      s.textX = pad[0] + (textHAlign == 2 ? innerW / 2 : textHAlign == 1 ? innerW : 0);
      // The second vertical padding value is the start offset here; the same index is used for the
      // vertical margin below.
      s.textY = vPad[1] + (textVAlign == 2 ? innerH / 2 : textVAlign == 3 ? innerH : 0);
      // Vertical alignment 1 shifts the text by the baseline offset.
      float baseExtra = measurer.baselineOffset(node, fontSize);
      if (textVAlign == 1) s.textY += baseExtra;
      // The baseline sits baselineOffset above textY. With the default -fontSize, a 32 px font
      // puts the baseline 32 below textY.
      s.textBaseline = s.textY - baseExtra;
    }

    // Hidden nodes, 3D nodes and nodes under invisible parents are not visible.
    boolean nodeIs3d = node.kind.contains("3D")
        || node.properties.containsKey("Node3D.LayoutTransformation")
        || node.properties.containsKey("Node3D.RenderTransformation");
    // Visibility is inherited: one hidden or 3D ancestor hides the whole subtree.
    s.visible = ancestorsVisible && node.getFloat("Node.Visible", 1) != 0 && !nodeIs3d;
    // Opacity multiplies down the tree. Example: parent 0.5, Opacity 0.8, BlendIntensity 1 gives
    // 0.4.
    float nodeOpacity = parentOpacity * node.getFloat("Node.Opacity", 1)
        * node.getFloat("BlendIntensity", 1);
    s.opacity = nodeOpacity;

    var layoutTf = node.getFloats(
        "Node2D.LayoutTransformation", 1, 1, 0, 0, 0);
    var renderTf = node.getFloats(
        "Node2D.RenderTransformation", 1, 1, 0, 0, 0);
    float[] trans = {1, 0, 0, 1, 0, 0};
    // HorizontalAlignment 1 = right, 2 = center, otherwise left; a horizontal stack
    // places its children itself.
    float hOffset = callbackOrigin == 0 ? 0
        : hAlign == 1 ? parentW - sizes[2] - margin[0] - margin[1]
        : hAlign == 2 ? (parentW - sizes[2] - margin[0] - margin[1]) / 2 : 0;
    // VerticalAlignment 0 = bottom, 2 = center, otherwise top; a vertical stack
    // places its children itself.
    float vOffset = callbackOrigin == 1 ? 0
        : vAlign == 0 ? parentH - sizes[3] - vMargin[0] - vMargin[1]
        : vAlign == 2 ? (parentH - sizes[3] - vMargin[0] - vMargin[1]) / 2 : 0;
    trans[4] = originOffX + margin[0] + hOffset;
    trans[5] = originOffY + vMargin[1] + vOffset;

    // Order matters: the layout transformation is applied first about the local origin, then the
    // render transformation about its origin scaled by the node size.
    applyTransform(trans, layoutTf, 0f, 0f);
    float[] transformOrigin = node.getFloats("Node2D.RenderTransformationOrigin", 0, 0);
    applyTransform(trans, renderTf,
        transformOrigin[0] * s.originX, transformOrigin[1] * s.originY);
    // The child matrix is parent * local, so points map through the local transform first.
    multiplyMatrix(parentMatrix, trans, s.matrix);

    // StackLayoutConcept: visible children are chained along the main axis by their
    // bounds size plus margins.
    boolean hasStack = node.properties.containsKey("StackLayoutConcept.Direction");
    // Direction 1 = vertical, otherwise horizontal.
    boolean isVertical = node.getFloat("StackLayoutConcept.Direction", 0) == 1;
    float cursor = 0;
    for (ThemeBuilder2.ViewNode child : node.children) {
      // Children get this node's size, matrix and opacity. Inside a stack, the cursor runs along
      // the main axis and the cross axis starts at 0.
      layoutNode(child, s.originX, s.originY, s.matrix, s.opacity,
          s.visible, hasStack && !isVertical ? cursor : 0,
          hasStack && isVertical ? cursor : 0, hasStack ? (isVertical ? 1 : 0) : -1);
      // The cursor advances on the child's own Visible flag only, matching sizeOf's stacking, even
      // when an ancestor hides the child.
      if (hasStack && child.getFloat("Node.Visible", 1) != 0) {
        NodeState childState = nodeStates.get(child);
        float[] childMargin = child.getFloats(
            isVertical ? "Node.VerticalMargin" : "Node.HorizontalMargin", 0, 0);
        cursor += (isVertical ? childState.boundsHeight : childState.boundsWidth)
            + childMargin[0] + childMargin[1];
      }
    }
  }

  // out = p * c for 2D affine matrices.
  public static void multiplyMatrix(float[] p, float[] c, float[] out) {
    // Composes affine matrices; out must not alias p or c, because each output reads every input.
    out[0] = p[0] * c[0] + p[2] * c[1];
    out[1] = p[1] * c[0] + p[3] * c[1];
    out[2] = p[0] * c[2] + p[2] * c[3];
    out[3] = p[1] * c[2] + p[3] * c[3];
    out[4] = p[0] * c[4] + p[2] * c[5] + p[4];
    out[5] = p[1] * c[4] + p[3] * c[5] + p[5];
  }

  /** Post-multiplies m by a 5-float transformation {scaleX, scaleY, rotation,
      translateX, translateY} applied about (objectOffsetX, objectOffsetY); arrays of
      any other length are ignored. */
  public static void applyTransform(float[] m, float[] t, float objectOffsetX, float objectOffsetY) {
    // A malformed transformation property is silently ignored, leaving m unchanged.
    if (t.length != 5) return;
    var cos = (float)Math.cos(t[2]);
    var sin = (float)Math.sin(t[2]);
    // m is cloned because it is also the output of multiplyMatrix.
    multiplyMatrix(m.clone(), new float[] {
      t[0] * cos, t[0] * sin, -t[1] * sin, t[1] * cos,
      objectOffsetX + t[3] - t[0] * cos * objectOffsetX + t[1] * sin * objectOffsetY,
      objectOffsetY + t[4] - t[0] * sin * objectOffsetX - t[1] * cos * objectOffsetY
    }, m);
  }

  /** Grows b {minX, minY, maxX, maxY} by the world-space corners of the textured or
      text content of every visible, non-transparent node in the subtree. */
  public final void expandBounds(ThemeBuilder2.ViewNode node, float[] b) {
    NodeState s = nodeStates.get(node);
    // Invisible or fully transparent subtrees add nothing, including their children.
    if (s == null || !s.visible || s.opacity <= 0) return;
    boolean textured = !tree.resolveTexture(node).isEmpty();
    boolean hasText = !node.getString("TextBlockConcept.Text").isEmpty();
    if (textured || hasText) {
      float x = textured ? 0 : s.textX, y = textured ? 0 : s.textY;
      float w = textured ? s.originX : s.textWidth;
      float h = textured ? s.originY : s.textHeight;
      for (float[] p : new float[][] {
          s.transform(x, y), s.transform(x + w, y),
          s.transform(x, y + h), s.transform(x + w, y + h) }) {
        b[0] = Math.min(b[0], p[0]);
        b[1] = Math.min(b[1], p[1]);
        b[2] = Math.max(b[2], p[0]);
        b[3] = Math.max(b[3], p[1]);
      }
    }
    for (ThemeBuilder2.ViewNode child : node.children) {
      expandBounds(child, b);
    }
  }

  /** World bounds {minX, minY, maxX, maxY} of a subtree's content; falls back to the
      node's own layout box, or zeros when the node was not laid out. */
  public final float[] boundsOf(ThemeBuilder2.ViewNode node) {
    float[] b = {Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY,
        Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY};
    expandBounds(node, b);
    // Still infinite means no content in the subtree contributed.
    if (!Float.isFinite(b[0])) {
      NodeState s = nodeStates.get(node);
      if (s == null) return new float[] {0, 0, 0, 0};
      float[] lo = s.transform(0, 0);
      float[] hi = s.transform(s.originX, s.originY);
      float[] p1 = s.transform(s.originX, 0);
      float[] p2 = s.transform(0, s.originY);
      return new float[] {
        Math.min(Math.min(lo[0], hi[0]), Math.min(p1[0], p2[0])),
        Math.min(Math.min(lo[1], hi[1]), Math.min(p1[1], p2[1])),
        Math.max(Math.max(lo[0], hi[0]), Math.max(p1[0], p2[0])),
        Math.max(Math.max(lo[1], hi[1]), Math.max(p1[1], p2[1]))};
    }
    return b;
  }

  /** Size of a node as {width, height, boundsWidth, boundsHeight}: the image or text
      size (or the stacked children's extent), overridden by Node.Width/Height; the
      bounds are that box scaled and rotated by the layout transformation. Cached. */
  public final float[] sizeOf(ThemeBuilder2.ViewNode node) {
    // Cache hits skip all recomputation, so property edits need relayout() or a sizeCache clear to
    // take effect.
    if (sizeCache.containsKey(node)) return (float[])sizeCache.get(node);
    int[] px = tree.imageSizes.get(tree.resolveTexture(node));
    float width = px == null ? 0 : px[0], height = px == null ? 0 : px[1];

    String text = node.getText();
    if (!text.isEmpty()) {
      float fontSize = node.getFloat("TextBlockConcept.FontSize", 32);
      float[] padding = node.getFloats("TextBlockConcept.HorizontalPadding", 0, 0);
      float[] vPadding = node.getFloats("TextBlockConcept.VerticalPadding", 0, 0);
      width = measurer.measureText(node, text, fontSize) + padding[0] + padding[1];
      height = measurer.lineHeight(node, fontSize) + vPadding[0] + vPadding[1];
    }

    // StackLayoutConcept: the stack sizes from its visible children — summed along
    // its direction, the largest across it.
    if (node.properties.containsKey("StackLayoutConcept.Direction")) {
      boolean isVertical = node.getFloat("StackLayoutConcept.Direction", 0) == 1;
      width = 0;
      height = 0;
      for (ThemeBuilder2.ViewNode child : node.children) {
        if (child.getFloat("Node.Visible", 1) == 0) continue;
        float[] childSize = sizeOf(child);
        float[] childMargin = child.getFloats("Node.HorizontalMargin", 0, 0);
        float[] childMargin2 = child.getFloats("Node.VerticalMargin", 0, 0);
        float childWidth = childSize[2] + childMargin[0] + childMargin[1];
        float childHeight = childSize[3] + childMargin2[0] + childMargin2[1];
        // Example: a horizontal stack with visible children 100 and 50 wide (margins included) and
        // heights 30 and 40 gives 150 x 40.
        width = isVertical ? Math.max(width, childWidth) : width + childWidth;
        height = isVertical ? height + childHeight : Math.max(height, childHeight);
      }
    }

    // Explicit Node.Width and Node.Height override the image, text and stack sizes.
    width = node.getFloat("Node.Width", width);
    height = node.getFloat("Node.Height", height);

    float[] lt = node.getFloats("Node2D.LayoutTransformation", 1, 1, 0, 0, 0);
    float cos = (float)Math.cos(lt[2]);
    float sin = (float)Math.sin(lt[2]);
    // Axis-aligned box of the scaled and rotated rectangle. Example: 100 x 50 at 90 degrees gives
    // bounds of about 50 x 100.
    float[] size = {width, height,
        Math.abs(lt[0] * cos) * width + Math.abs(lt[1] * sin) * height,
        Math.abs(lt[0] * sin) * width + Math.abs(lt[1] * cos) * height};
    sizeCache.put(node, size);
    return size;
  }

  /** Clears the size cache and lays out the tree from its root on a 1920x720 screen. */
  public final void relayout() {
    sizeCache.clear();
    if (tree.root == null) return;
    // The root has an identity matrix, full opacity, is visible and is not in a stack.
    layoutNode(tree.root, 1920, 720, new float[] {1, 0, 0, 1, 0, 0}, 1, true, 0, 0, -1);
  }
}
