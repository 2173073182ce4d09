package app.layout3;

import app.graph.Node2;
import app.layout.AbstractGraphLayout;

/**
 * Places the ports of the edges at a node of a series-parallel graph.
 */
interface NodePlacer
{
	/**
	 * Sets the end points of the node's edges, taking its in-edges and its
	 * out-edges in their current order.
	 */
	public void apply(AbstractGraphLayout graph, Node2 node);
}
