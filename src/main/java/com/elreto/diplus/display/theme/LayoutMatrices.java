/*
 * Reads a node's laid-out translation and builds the inverse of its combined 2x2 transform, using
 * per-node states that a NodeLayout keeps keyed by view node. Each helper returns null instead of
 * a partial or non-finite result, so callers must handle a missing value.
 */
package com.elreto.diplus.display.theme;

/**
 * Layout matrix helpers for view nodes.
 */
public final class LayoutMatrices {
	/**
	 * The translation is taken from indices 4 and 5 of the node's state matrix. Nodes with no
	 * binding or a locked binding yield null, as do nodes with a missing or non-finite state.
	 */
	public static float[] getPosition(NodeLayout layout, ThemeBuilder2.ViewNode node) {
		if (layout == null || node == null || node.binding == null || node.binding.locked) {
			return null;
		}
		NodeLayout.NodeState state = layout.nodeStates.get(node);
		if (state == null || !Float.isFinite(state.matrix[4]) || !Float.isFinite(state.matrix[5])) {
			return null;
		}
		return new float[] {state.matrix[4], state.matrix[5]};
	}

	public static float[] getInverseMatrix(NodeLayout layout, ThemeBuilder2.ViewNode node) {
		if (layout == null || node == null) {
			return null;
		}
		// A root node uses the identity as its parent matrix, but a non-root node whose parent has
		// no state gives null rather than falling back to identity.
		final NodeLayout.NodeState parent = node.parent == null ? null : layout.nodeStates.get(node.parent);
		if (node.parent != null && parent == null) {
			return null;
		}
		float[] parentMatrix = parent == null ? new float[] {1, 0, 0, 1} : parent.matrix;
		// Index 2 is used as a rotation angle in radians; indices 0 and 1 then scale the first and
		// second columns of the parent matrix times that rotation.
		float[] layoutTransformation = node.getFloats("Node2D.LayoutTransformation", 1, 1, 0, 0, 0);
		float cos = (float) Math.cos(layoutTransformation[2]);
		float sin = (float) Math.sin(layoutTransformation[2]);
		float a = (parentMatrix[0] * cos + parentMatrix[2] * sin) * layoutTransformation[0];
		float b = (parentMatrix[1] * cos + parentMatrix[3] * sin) * layoutTransformation[0];
		float c = (parentMatrix[0] * -sin + parentMatrix[2] * cos) * layoutTransformation[1];
		float d = (parentMatrix[1] * -sin + parentMatrix[3] * cos) * layoutTransformation[1];
		// The inverse of [[a,c],[b,d]] is (1/det)[[d,-c],[-b,a]], stored in the same a,b,c,d
		// order. A determinant below 1e-6 in magnitude gives null, so a zero scale (det 0) has no
		// inverse.
		float det = a * d - b * c;
		if (!Float.isFinite(det) || Math.abs(det) < 1.0e-6f) {
			return null;
		}
		float[] out = new float[] {d / det, -c / det, -b / det, a / det};
		for (float value : out) {
			if (!Float.isFinite(value)) {
				return null;
			}
		}
		return out;
	}
}
