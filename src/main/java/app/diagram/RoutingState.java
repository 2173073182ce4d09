/*
 * Comparator that orders RouteCandidate objects by their cost field, leaving the comparison of the
 * two costs to MathUtil.compare.
 */
package app.diagram;

import java.util.Comparator;

import app.util.MathUtil;

class RoutingState implements Comparator
{

	private final SegmentRouter owner;

	RoutingState(SegmentRouter owner)
	{
		this.owner = owner;
	}

	public int compare(Object o1, Object o2)
	{
		RouteCandidate s1 = (RouteCandidate)o1;
		RouteCandidate s2 = (RouteCandidate)o2;
		return MathUtil.compare(s1.cost, s2.cost);
	}

}
