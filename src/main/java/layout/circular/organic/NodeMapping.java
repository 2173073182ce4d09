package layout.circular.organic;

import app.graph.Node2;
import app.geom.BoundsProvider;
import app.geom.DoubleRect;

/**
 * Pairs a node with a rectangle; getBounds returns that DoubleRect.
 */
class NodeMapping implements BoundsProvider {
	private Node2 node;
	private DoubleRect point;

	NodeMapping(Node2 node, DoubleRect pos) {
		this.node = node;
		this.point = pos;
	} 

	public Node2 getNode() {
		return node;
	} 
	
	public DoubleRect getBounds() {
		return point;
	} 
}
