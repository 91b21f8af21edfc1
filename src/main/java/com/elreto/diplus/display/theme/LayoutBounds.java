/*
 * Walks a 2D view tree from a root, recording every node that has layout state and passes the 3D
 * and visibility checks, and grows an axis-aligned box around the transformed rectangles of the
 * nodes among them that carry a texture or text. The constructor drives the walk and, if no node
 * grew the box, falls back to the root's own rectangle. collectNames is a separate helper that
 * gathers resolved texture names across a subtree.
 */
package com.elreto.diplus.display.theme;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * 布局边界：
 * 1. 收集可见的 2D 视图树节点
 * 2. 计算布局边界
 */
public final class LayoutBounds {
    public final ThemeBuilder2.ViewNode root;
    /**
     * Holds minX, minY, maxX, maxY; it starts inverted so the first expandBounds call sets all
     * four, and infinities left after construction mean nothing was measured.
     */
    public final float[] bounds = {
            Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY
    };
    public final ArrayList<ThemeBuilder2.ViewNode> visibleItems = new ArrayList<>();

    /** 递归收集子树中各节点解析出的纹理名。 */
    public static void collectNames(ThemeBuilder2 builder, ThemeBuilder2.ViewNode element, LinkedHashSet<String> names) {
        if (element == null) return;
        var name = builder.resolveTexture(element);
        // Empty names are skipped; the LinkedHashSet drops repeats and keeps first-seen order.
        if (!name.isEmpty()) names.add(name);
        for (var child : element.children)
            collectNames(builder, child, names);
    }

    public LayoutBounds(ThemeBuilder2 builder, NodeLayout layout, ThemeBuilder2.ViewNode root) {
        this.root = root;
        if (root == null) return;
        collectVisible(builder, layout, root, true);
        // Testing bounds[0] alone is enough because expandBounds always updates all four entries
        // together.
        if (!Float.isFinite(bounds[0])) {
            NodeLayout.NodeState state = layout.nodeStates.get(root);
            if (state != null) expandBounds(state);
        }
    }

    public void collectVisible(ThemeBuilder2 builder, NodeLayout layout, ThemeBuilder2.ViewNode element, boolean root) {
        // Returning here prunes the whole subtree, so children of 3D nodes are never visited.
        if (element.kind.contains("3D")) return;
        if (element.properties.containsKey("Node3D.LayoutTransformation") || element.properties.containsKey("Node3D.RenderTransformation"))
            return;
        // The root is kept even if hidden or fully transparent; a child with Visible exactly 0 or
        // Opacity at or below 0 drops its whole subtree.
        if (!root) {
            if (element.getFloat("Node.Visible", 1.0f) == 0.0f || element.getFloat("Node.Opacity", 1.0f) <= 0.0f)
                return;
        }
        var state = layout.nodeStates.get(element);
        if (state == null) return;
        visibleItems.add(element);
        // Containers without texture or text are still listed as visible but do not enlarge the
        // box.
        if (!builder.resolveTexture(element).isEmpty() || !element.getString("TextBlockConcept.Text").isEmpty())
            expandBounds(state);
        for (var child : element.children)
            collectVisible(builder, layout, child, false);
    }

    public void expandBounds(NodeLayout.NodeState state) {
        // Bit 0 of corner picks 0 or originX, bit 1 picks 0 or originY, giving the rectangle's
        // four corners, each mapped by x' = m0*x + m2*y + m4 and y' = m1*x + m3*y + m5; e.g.
        // originX 100, originY 50, matrix {1,0,0,1,10,20} yields bounds 10,20 to 110,70.
        for (int corner = 0; corner < 4; corner++) {
            float x = ((corner & 1) == 0 ? 0.0f : state.originX) * state.matrix[0]
                    + ((corner & 2) == 0 ? 0.0f : state.originY) * state.matrix[2] + state.matrix[4];
            float y = ((corner & 1) == 0 ? 0.0f : state.originX) * state.matrix[1]
                    + ((corner & 2) == 0 ? 0.0f : state.originY) * state.matrix[3] + state.matrix[5];
            bounds[0] = Math.min(bounds[0], x);
            bounds[1] = Math.min(bounds[1], y);
            bounds[2] = Math.max(bounds[2], x);
            bounds[3] = Math.max(bounds[3], y);
        }
    }
}
