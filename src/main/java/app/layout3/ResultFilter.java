package app.layout3;

import java.util.Set;

import app.graph.Edge;
import app.util.ForwardingMap;

/**
 * Marks the edges the core layouter routes after a reduction: those left
 * out of the series-parallel part, self-loops among them, and those at the
 * nodes kept out of the layout.
 */
class ResultFilter extends ForwardingMap
{
	private final Set finalEdges;
	private final Set fixedEdges;

	ResultFilter(GraphLayout stage, Set aFinalEdges, Set aFixedEdges)
	{
		finalEdges = aFinalEdges;
		fixedEdges = aFixedEdges;
	}

	public boolean getBool(Object edge)
	{
		Edge e = (Edge)edge;
		return !finalEdges.contains(e) || fixedEdges.contains(e) || e.source() == e.target();
	}

	public Object get(Object edge)
	{
		return Boolean.valueOf(getBool(edge));
	}
}
