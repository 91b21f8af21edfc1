/*
 * Groups the signal-bearing theme components into nine category buckets and binds them to a pruned
 * copy of the view hierarchy. The constructor first collects one Item per state key, then builds
 * TreeNodes recursively from the view root. Only nodes that carry an item or keep a descendant
 * survive, and for each item it records every node bound to it. Buckets are then refilled using
 * that binding, and the root's counts are computed. Later toggles through setEnabled or
 * applyToSubtree change Item.enabled, but the stored counts stay stale until computeCounts runs
 * again on the root.
 */
package com.elreto.diplus.display.theme;

import app.theme.editor.LayerFilterPredicate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import app.support.ThemeItemFilter;

/**
 * 组件树构建器：
 * 1. 将主题组件项按类别分组
 * 2. 绑定主题组件项与视图层级树节点
 * 3. 统计各子树的项数量与启用数量
 */
public final class ItemTreeBuilder {
    /**
     * Bucket indices returned by categoryOf; the constructor creates exactly GROUP_COUNT lists,
     * one for each index from 0 to 8.
     */
    private static final int GROUP_COUNT = 9;
    private static final int GROUP_STATUS = 0;
    private static final int GROUP_ENERGY = 1;
    private static final int GROUP_ASSIST = 2;
    private static final int GROUP_WARNING = 3;
    private static final int GROUP_TURN_SIGNAL = 4;
    private static final int GROUP_LIGHT = 5;
    private static final int GROUP_PARKING = 6;
    private static final int GROUP_OTHER = 7;
    private static final int GROUP_SCREEN = 8;

    public final TreeNode root;

    /**
     * Every component keyed by component.key, including locked or signal-less ones, so buildNode
     * can resolve any view node; a later component with the same key replaces an earlier one.
     */
    public final HashMap<String, DiPlusTheme.ThemeComponent> itemsByName = new HashMap<>();
    /**
     * One Item per state key, in first-seen order; the first qualifying component for a key wins,
     * and this order is the order items take inside each bucket.
     */
    public final LinkedHashMap<String, Item> orderedItems = new LinkedHashMap<>();
    /**
     * Maps each item to every tree node bound to it, filled by buildNode in post-order; setEnabled
     * walks upward from these nodes.
     */
    public final HashMap<Item, List<TreeNode>> childrenByParent = new HashMap<>();
    public final ArrayList<List<Item>> buckets = new ArrayList<>();

    /** Diplus 主题项树节点。 */
    public static final class TreeNode {
        /** 控件层级树节点。 */
        public final ThemeBuilder2.ViewNode element;
        /** 本节点及子节点中主题项的数量。 */
        public int visibleCount;
        /** 本节点及子节点中已启用主题项的数量。 */
        public int enabledCount;
        /** 绑定的主题项，可能为 null。 */
        public final Item item;
        /** 父节点，根节点为 null。 */
        public final TreeNode parent;
        public boolean active;
        public final ArrayList<TreeNode> children = new ArrayList<>();

        public TreeNode(ThemeBuilder2.ViewNode element, Item item, TreeNode parent) {
            this.element = element;
            this.item = item;
            this.parent = parent;
        }

        /** 递归计算项数量与启用数量（含子节点）。 */
        public void computeCounts() {
            // Post-order sum. For example, a node with an enabled item and two children that each
            // hold a disabled item ends with visibleCount 3 and enabledCount 1.
            visibleCount = item == null ? 0 : 1;
            enabledCount = item != null && item.enabled ? 1 : 0;
            for (var child : children) {
                child.computeCounts();
                visibleCount += child.visibleCount;
                enabledCount += child.enabledCount;
            }
        }
    }

    /** Diplus 主题项状态。 */
    public static final class Item {
        /** 原 {@link DiPlusTheme.ThemeComponent} */
        public final DiPlusTheme.ThemeComponent source;
        /** 状态键。 */
        public final String key;
        /** 用户是否允许显示该图层/组件项。 */
        public boolean enabled;

        /**
         * The initial enabled state comes from the filter applied to the state key, not to the
         * component key.
         */
        public Item(DiPlusTheme.ThemeComponent component, LayerFilterPredicate filter) {
            this.source = component;
            this.key = ThemeBuilder2.stateKey(component);
            this.enabled = filter.test(key);
        }
    }

    public ItemTreeBuilder(ArrayList<DiPlusTheme.ThemeComponent> components, LayerFilterPredicate filter,
                           ThemeBuilder2 view) {
        for (int i = 0; i < GROUP_COUNT; i++)
            buckets.add(new ArrayList<>());

        var items = orderedItems;
        for (var component : components) {
            itemsByName.put(component.key, component);
            // Components without signals, or marked locked, get no Item, so tree nodes that point
            // at them stay unbound.
            if (!component.hasSignals || component.locked) continue;
            var key = ThemeBuilder2.stateKey(component);
            if (!items.containsKey(key)) items.put(key, new Item(component, filter));
        }

        for (var item : items.values()) {
            buckets.get(categoryOf(item.source)).add(item);
        }

        // root is null when the view has no root, and also when no node anywhere is bound to an
        // item, because buildNode prunes the whole tree.
        root = view.root == null ? null : buildNode(view.root, null);
        // Buckets are emptied and refilled in orderedItems order, now that the tree binding exists
        // to decide the screen group.
        ArrayList<List<Item>> parksByCategory = buckets;
        for (var parks : parksByCategory)
            parks.clear();

        for (var item : orderedItems.values()) {
            var nodes = childrenByParent.get(item);
            // An item goes to the screen group when any of its bound nodes passes
            // ThemeItemFilter(10); unbound items keep their own category.
            var anyMatched = nodes != null
                    && nodes.stream().anyMatch(new ThemeItemFilter(10));
            buckets.get(anyMatched ? GROUP_SCREEN : categoryOf(item.source)).add(item);
        }

        if (root != null)
            root.active = true;
        if (root != null)
            root.computeCounts();
    }

    /** 将主题组件项映射到分组序号。 */
    public static int categoryOf(DiPlusTheme.ThemeComponent c) {
        // Checks run in priority order: the two screen node paths, then exact group names, then
        // keywords in the lowercased signal list. A signal list containing both fault and turnleft
        // therefore counts as a warning.
        if ("Screen".equals(c.nodePath) || "Screen/RootPage".equals(c.nodePath))
            return GROUP_SCREEN;
        return switch (c.group) {
            case "parkingBrake", "autoHold" -> GROUP_PARKING;
            case "batteryGauge", "batteryRange", "energy", "fuelGauge", "fuelRange" -> GROUP_ENERGY;
            case "highBeam" -> GROUP_LIGHT;
            case "speedSign", "laneLeft", "cruise", "tja", "blindSpot", "speedLimit", "accDistance",
                    "laneRight", "accInterval", "accStatus", "accSpeed", "accState" -> GROUP_ASSIST;
            case "speedUnit", "gear", "mode", "time", "power", "speed", "temperature", "powerUnit",
                    "compass", "mileage" -> GROUP_STATUS;
            case "rightTurn", "leftTurn" -> GROUP_TURN_SIGNAL;
            case "speedWarning", "door", "tire", "seatBelt" -> GROUP_WARNING;
            default -> {
                var lower = c.signalList.toLowerCase(Locale.ROOT);
                if (lower.contains("fault") || lower.contains("fail") || lower.contains("error")
                        || lower.contains("malfunction") || lower.contains("warn."))
                    yield GROUP_WARNING;
                if (lower.contains("turnleft") || lower.contains("turnright"))
                    yield GROUP_TURN_SIGNAL;
                if (lower.contains("adas.") || lower.contains("ledacc") || lower.contains("ledtja") || lower.contains("ledguidedblind"))
                    yield GROUP_ASSIST;
                // Light needs a single space-separated token, such as indicator.ledhighbeam, that
                // starts with indicator.led and mentions beam, lamp, fog or light; anything
                // unmatched falls to GROUP_OTHER.
                for (var token : lower.split(" "))
                    if (token.startsWith("indicator.led") && (token.contains("beam") || token.contains("lamp")
                            || token.contains("fog") || token.contains("light")))
                        yield GROUP_LIGHT;
                yield GROUP_OTHER;
            }
        };
    }

    /** 递归绑定层级树节点与主题项。 */
    public TreeNode buildNode(ThemeBuilder2.ViewNode element, TreeNode parent) {
        // Lookup chain: instanceKey to component, component to state key, state key to item; any
        // missing link leaves the node unbound.
        var component = itemsByName.get(element.instanceKey);
        var item = component == null ? null : orderedItems.get(ThemeBuilder2.stateKey(component));
        var node = new TreeNode(element, item, parent);
        for (var child : element.children) {
            TreeNode childNode = buildNode(child, node);
            if (childNode != null) node.children.add(childNode);
        }
        // Unbound leaves, and unbound nodes whose children were all pruned, return null so the
        // caller drops them.
        if (item == null && node.children.isEmpty()) return null;
        if (item != null) {
            // Registration happens after the children are built, so each list holds its nodes in
            // post-order.
            childrenByParent.computeIfAbsent(item, k -> new ArrayList<>()).add(node);
        }
        return node;
    }

    /** 收集当前所有未启用项的键。 */
    public HashSet<String> collectHiddenKeys() {
        HashSet<String> keys = new HashSet<>();
        // After construction each item sits in exactly one bucket, so every disabled item
        // contributes its key once.
        for (var bucket : buckets)
            for (var item : bucket)
                if (!item.enabled)
                    keys.add(item.key);
        return keys;
    }

    /** 将启用状态应用到子树中的所有项。 */
    public void applyToSubtree(TreeNode node, boolean enabled) {
        // Pre-order walk; enabling also switches on items above the subtree through setEnabled.
        if (node.item != null)
            setEnabled(node.item, enabled);
        for (var child : node.children)
            applyToSubtree(child, enabled);
    }

    /** 设置项的启用状态；启用时同时启用其所在节点的全部祖先项。 */
    public void setEnabled(Item item, boolean enabled) {
        item.enabled = enabled;
        // Disabling touches only this item; items on its ancestors and descendants keep their
        // state.
        if (!enabled) return;
        var children = childrenByParent.get(item);
        if (children == null) return;
        // Ancestor items are set directly rather than through setEnabled, so the ancestors of
        // their other bound nodes are not visited; TreeNode counts are not refreshed here.
        for (var node : children)
            for (var p = node.parent; p != null; p = p.parent)
                if (p.item != null) p.item.enabled = true;
    }
}
