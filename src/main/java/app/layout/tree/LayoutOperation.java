/*
 * Holds a placer for one node and creates that node's callback only when applyPending runs,
 * forwarding apply and release to it. setOperation must come before applyPending; until a callback
 * exists, apply and release do nothing.
 */
package app.layout.tree;

import app.layout.AbstractGraphLayout;
import app.graph.Consumer;
import app.graph.Node2;

class LayoutOperation implements LayoutCallback {
	private final PlacementContext context;

	private final Node2 node;

	private final AbstractGraphLayout layout;

	private final LayoutOwner owner;

	private NodePlacer placer;

	private LayoutCallback callback;

	LayoutOperation(LayoutOwner owner, PlacementContext context,
			AbstractGraphLayout layout, Node2 node) {
		this.owner = owner;
		this.context = context;
		this.layout = layout;
		this.node = node;
	}

	/**
	 * A later setOperation takes effect only after this runs again.
	 */
	void applyPending() {
		if (placer != null) {
			callback = placer.createContext(this.context, layout, node);
		}
	}

	public void apply(Consumer currentLayout, Consumer downstreamGraphLayout,
			Consumer plf) {
		if (callback != null) {
			callback.apply(currentLayout, downstreamGraphLayout, plf);
		}
	}

	public void release() {
		if (callback != null) {
			callback.release();
		}
	}

	double getSize() {
		return owner.getSize();
	}

	NodePlacer getOperation() {
		return placer;
	}

	void setOperation(NodePlacer op) {
		placer = op;
	}

	LayoutOwner getOwner() {
		return owner;
	}
}
