package app.layout3;

import app.graph.Edge;
import app.graph.EdgeMap;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;

/**
 * Answers the questions the placement asks about the nodes and edges of the
 * graph in a series-parallel layout run.
 */
class LayoutHelper
{
	private final AbstractGraphLayout graph;
	/**
	 * Maps edges the run works on to the edges they stand for.
	 */
	private final EdgeMap layeredMap;

	LayoutHelper(AbstractGraphLayout aGraph, SeriesParallelContext context)
	{
		graph = aGraph;
		layeredMap = aGraph.createEdgeMap();
	}

	/**
	 * A node without width and height is a point where all its edges meet.
	 */
	public boolean isFlagged(Node2 node)
	{
		return graph.getWidth(node) == 0.0d && graph.getHeight(node) == 0.0d;
	}

	/**
	 * Tells whether the node is hidden from the graph.
	 */
	public boolean isHidden(Node2 node)
	{
		return !graph.contains(node);
	}

	/**
	 * Tells whether the node has no in-edges.
	 */
	public boolean isLeafNode(Node2 node)
	{
		return node.inDegree() == 0;
	}

	/**
	 * Tells whether the node has no out-edges.
	 */
	public boolean isTerminal(Node2 node)
	{
		return node.outDegree() == 0;
	}

	/**
	 * Returns the edge the given edge stands for, which is the edge itself
	 * unless the map says otherwise.
	 */
	public Edge getOriginalEdge(Edge edge)
	{
		Object original = layeredMap.get(edge);
		return original != null ? (Edge)original : edge;
	}

	static EdgeMap getLayeredMap(LayoutHelper helper)
	{
		return helper.layeredMap;
	}

	public void dispose()
	{
		graph.disposeMap(layeredMap);
	}
}
