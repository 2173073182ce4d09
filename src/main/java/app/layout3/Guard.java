package app.layout3;

import app.graph.EdgeCursor;
import app.layout.AbstractGraphLayout;

/**
 * Tells whether a graph needs no reduction before a series-parallel layout.
 */
class Guard
{
	/**
	 * Returns true for a graph without self-loops that is series-parallel
	 * once its sources and its sinks are joined.
	 */
	public boolean check(AbstractGraphLayout graph)
	{
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
		{
			if (ec.edge().source() == ec.edge().target())
			{
				return false;
			}
		}
		return StepRunner.run(graph, null, null);
	}
}
