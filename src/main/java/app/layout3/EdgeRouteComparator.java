/*
 * Ranks each edge by its source flag, so every BEFORE edge sorts ahead of neutral ones and those
 * ahead of AFTER edges; within one rank edges follow the x-coordinate of their absolute source
 * point, and for ranked edges sharing that x the y-coordinate decides.
 */
package app.layout3;

import java.util.Comparator;

import app.geom.Point2D2;
import app.graph.Edge;
import app.layout.AbstractGraphLayout;
import app.layout.FixableFlag;
import app.util.MathUtil;

/**
 * Orders edges by their source points, taking the sides of their
 * source flags into account.
 */
public class EdgeRouteComparator implements Comparator
{
	private static final int NEUTRAL = 0;
	private static final int BEFORE = -1;
	private static final int AFTER = 1;

	/**
	 * Creates a new comparator instance.
	 */
	public EdgeRouteComparator()
	{
		super();
	}

	public int compare(Object aEdge1, Object aEdge2)
	{
		Edge edge1 = (Edge) aEdge1;
		Edge edge2 = (Edge) aEdge2;
		// Only edge1's graph is read, so both edges must belong to the same layout graph.
		AbstractGraphLayout graph = (AbstractGraphLayout) edge1.getGraph();
		FixableFlag fixedFlag1 = FixableFlag.getSourceFlag(graph, edge1);
		FixableFlag fixedFlag2 = FixableFlag.getSourceFlag(graph, edge2);
		int order1 = orientationRank(fixedFlag1);
		int order2 = orientationRank(fixedFlag2);
		if (order1 != order2)
		{
			return MathUtil.compare(order1, order2);
		}

		Point2D2 sep1 = graph.getAbsoluteSourcePoint(edge1);
		Point2D2 sep2 = graph.getAbsoluteSourcePoint(edge2);
		// For BEFORE ties y ascends and for AFTER it descends: source points (5, 2) and (5, 7)
		// give -1 under BEFORE and 1 under AFTER.
		if (order1 != NEUTRAL && sep1.getX() == sep2.getX())
		{
			if (order1 == BEFORE)
			{
				return MathUtil.compare(sep1.getY(), sep2.getY());
			}
			else
			{
				return -MathUtil.compare(sep1.getY(), sep2.getY());
			}
		}
		return MathUtil.compare(sep1.getX(), sep2.getX());
	}

	private int orientationRank(FixableFlag flag)
	{
		if (flag != null && !flag.isWeak())
		{
			switch (flag.getSide())
			{
				case 4:
					return AFTER;
				case 8:
					return BEFORE;
				default:
					return NEUTRAL;
			}
		}
		else
		{
			return NEUTRAL;
		}
	}
}
