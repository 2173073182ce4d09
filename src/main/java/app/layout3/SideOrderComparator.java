/*
 * Sorts edge routes by a side rank read from their model parameters, using one ranking when both
 * parameters share a side reference and another when they do not.
 */
package app.layout3;

import java.util.Comparator;

import app.geom.Geometry;
import app.layout.BlockListener;
import app.layout.EdgeRoute;
import app.util.MathUtil;

/**
 * Orders label layouts by the side their model parameter prefers.
 */
final class SideOrderComparator implements Comparator
{
	
	private SideOrderComparator()
	{
	}

	public int compare(Object o1, Object o2)
	{
		EdgeRoute first = (EdgeRoute)o1;
		EdgeRoute second = (EdgeRoute)o2;
		BlockListener enInfo = first.getModelParameter();
		BlockListener enInfo2 = second.getModelParameter();
		
		// Equal references rank left -1, on edge 0, otherwise 1; differing ones rank right 1,
		// centred 0, otherwise -1.
		if (enInfo.getSideReference() == enInfo2.getSideReference())
		{
			int side1 = enInfo.isLeftOfEdge() ? -1
				: (enInfo.isOnEdge() ? 0 : 1);
			int side2 = enInfo2.isLeftOfEdge() ? -1
				: (enInfo2.isOnEdge() ? 0 : 1);
			return MathUtil.compare(side1, side2);
		}
		else
		{
			int side1 = enInfo.isRightOfEdge() ? 1 :
				(enInfo.isCenteredOnEdge() ? 0 : -1);
			int side2 = enInfo2.isRightOfEdge() ? 1 
				: (enInfo2.isCenteredOnEdge() ? 0 : -1);
			return MathUtil.compare(side1, side2);
		}
	}
	
	SideOrderComparator(Geometry geometry)
	{
		this();
	}
}
