package app.layout3;

import app.graph.Edge;

/**
 * Label data of an edge that stands for two other edges: it starts where the
 * first of them starts and ends where the second ends.
 */
class EdgeLabelData
{
	private final Edge first;
	private final Edge second;

	EdgeLabelData(Edge aFirst, Edge aSecond)
	{
		first = aFirst;
		second = aSecond;
	}

	/**
	 * Returns the edge whose source point the edge takes for true and the
	 * one whose target point it takes for false.
	 */
	public Edge getEdge(boolean source)
	{
		return source ? first : second;
	}
}
