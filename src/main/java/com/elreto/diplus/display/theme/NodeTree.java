/*
 * Wraps a ViewNode hierarchy in NodeWrapper objects and links each node to the ThemeComponent
 * whose key equals its instanceKey. The constructor fills sourceById before building, because
 * build looks bindings up there. Two identity maps give node-to-wrapper and component-to-wrappers
 * lookups for the selection helpers. collectMatches flattens the expanded or matching part of the
 * tree into a list in preorder.
 */
package com.elreto.diplus.display.theme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.function.Function;

public final class NodeTree {
	public final NodeWrapper root;
	public NodeWrapper selected;
	/**
	 * Identity maps compare nodes and components by reference, not by equals.
	 */
	public final IdentityHashMap<ThemeBuilder2.ViewNode, NodeWrapper> wrapperByNode = new IdentityHashMap<>();
	public final IdentityHashMap<DiPlusTheme.ThemeComponent, ArrayList<NodeWrapper>> nodesByBinding = new IdentityHashMap<>();
	public final HashMap<String, DiPlusTheme.ThemeComponent> sourceById = new HashMap<>();

	public NodeTree(ThemeBuilder2.ViewNode root, ArrayList<DiPlusTheme.ThemeComponent> components) {
		// If two components share a key, the later one replaces the earlier, so only the last one
		// is bound.
		for (DiPlusTheme.ThemeComponent component : components) {
			sourceById.put(component.key, component);
		}
		// Only the root starts expanded. A null root leaves both wrapper maps empty.
		this.root = root == null ? null : build(root, null);
		if (this.root != null) {
			this.root.expanded = true;
		}
	}

	/**
	 * Each wrapper is registered before its children are built, so lists in nodesByBinding end up
	 * in preorder. The recursion uses one stack frame per tree level.
	 */
	public final NodeWrapper build(ThemeBuilder2.ViewNode node, NodeWrapper parent) {
		DiPlusTheme.ThemeComponent binding = sourceById.get(node.instanceKey);
		NodeWrapper wrapper = new NodeWrapper(node, binding, parent);
		wrapperByNode.put(node, wrapper);
		if (wrapper.source != null) {
			nodesByBinding.computeIfAbsent(wrapper.source, key -> new ArrayList<>()).add(wrapper);
		}
		for (ThemeBuilder2.ViewNode child : node.children) {
			wrapper.children.add(build(child, wrapper));
		}
		return wrapper;
	}

	/**
	 * Sets selected to null when the node has no wrapper. Every ancestor is expanded, but not the
	 * node itself.
	 */
	public final void expandTo(ThemeBuilder2.ViewNode node) {
		selected = wrapperByNode.get(node);
		for (NodeWrapper parent = selected == null ? null : selected.parent; parent != null;
				parent = parent.parent) {
			parent.expanded = true;
		}
	}

	/**
	 * Does nothing when the current selection already shows this component. Otherwise it selects
	 * the component's first wrapper in preorder, or clears the selection if the component has
	 * none.
	 */
	public final void selectBinding(DiPlusTheme.ThemeComponent component) {
		if (selected == null || selected.source != component) {
			ArrayList<NodeWrapper> instances = nodesByBinding.get(component);
			expandTo(instances == null ? null : instances.get(0).node);
		}
	}

	/**
	 * Adds the node first and takes it out again if neither it nor any descendant matched, so
	 * every kept hit keeps its ancestors above it. The text is lowercased before comparison, so
	 * query must already be lowercase. An empty query matches everything but only descends into
	 * expanded nodes.
	 */
	public static boolean collectMatches(NodeWrapper node, String query, ArrayList<NodeWrapper> matches,
			Function<NodeWrapper, String> name) {
		int start = matches.size();
		matches.add(node);
		boolean match = query.isEmpty() || (name.apply(node) + " " + node.node.path + " " +
				(node.source == null ? "" : node.source.name + " " + node.source.group + " " + node.source.signalList)).toLowerCase(Locale.ROOT).contains(query);
		if (node.expanded || !query.isEmpty()) {
			for (NodeWrapper child : node.children) {
				match |= collectMatches(child, query, matches, name);
			}
		}
		if (!match) {
			// Index start still holds this node: a false result means every descendant has already
			// removed itself.
			matches.remove(start);
		}
		return match;
	}

	public static final class NodeWrapper {
		public final ThemeBuilder2.ViewNode node;
		public final DiPlusTheme.ThemeComponent source;
		public final NodeWrapper parent;
		public final ArrayList<NodeWrapper> children = new ArrayList<>();
		public final int depth;
		public boolean expanded;

		public NodeWrapper(ThemeBuilder2.ViewNode node, DiPlusTheme.ThemeComponent source, NodeWrapper parent) {
			this.node = node;
			this.source = source;
			this.parent = parent;
			this.depth = parent == null ? 0 : parent.depth + 1;
		}
	}
}
