package app.layout3;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.graph.EdgeCursor;
import app.layout.AbstractGraphLayout;

/**
 * Remembers the outcome of the trials of a reduction by the edges the
 * graph showed, so that a trial on the same edges is answered at once.
 */
class LayoutTracker
{
	private final AbstractGraphLayout graph;
	private final Map outcomes = new HashMap();

	LayoutTracker(AbstractGraphLayout aGraph, Object owner)
	{
		graph = aGraph;
	}

	/**
	 * Returns the set of the edges the graph shows now.
	 */
	Set visibleEdges()
	{
		Set edges = new HashSet();
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
		{
			edges.add(ec.edge());
		}
		return edges;
	}

	/**
	 * Returns the remembered outcome for the edges, or null.
	 */
	Boolean outcomeOf(Set edges)
	{
		return (Boolean)outcomes.get(edges);
	}

	void remember(Set edges, boolean outcome)
	{
		outcomes.put(edges, Boolean.valueOf(outcome));
	}

	public void dispose()
	{
		outcomes.clear();
	}
}
