package app.layout3;

import app.layout.AbstractGraphLayout;

/**
 * Tells whether a graph needs no reduction before a series-parallel layout.
 */
class Guard
{
	/**
	 * Returns true for a series-parallel graph.
	 */
	public boolean check(AbstractGraphLayout graph)
	{
		return StepRunner.decompose(graph) != null;
	}
}
