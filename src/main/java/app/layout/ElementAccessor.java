package app.layout;

import app.geom.Point2D2;
import app.graph.Node2;

/**
 * Reads the layout records of the elements of a graph model by their model objects: the box of a
 * node, the bends of an edge, and their labels.
 */
public interface ElementAccessor {
	NodeLayout nodeStyleOf(Object node);

	EdgeBends laneStyleOf(Object edge);

	NodeLabelLayout[] edgesOf(Object node);

	BlockRecord[] blocksOf(Object edge);

	/**
	 * The top-left corner of the node's box.
	 */
	default Point2D2 getPosition(Node2 node) {
		NodeLayout layout = nodeStyleOf(node);
		return new Point2D2(layout.getX(), layout.getY());
	}
}
