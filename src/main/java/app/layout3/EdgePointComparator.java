package app.layout3;

import java.util.Comparator;
import java.util.List;

import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeMap;
import app.util.MathUtil;

/**
 * Sorts edges at point according to their x-coordinates.
 * As a preprocessing, the initial list of points is being stored within
 * a map for faster access.
 */
class EdgePointComparator implements Comparator
{
	private EdgeMap indexMap;
	
	/**
	 * Creates a new comparator.
	 * @param aPoints A list containing the points associated to the
	 * edges.
	 * @param aSituation The map that receives the point of each edge.
	 */
	public EdgePointComparator(List aPoints, EdgeMap aSituation)
	{
		// Fills the caller's map with each entry's point under its edge and keeps that map. A
		// later entry for the same edge overwrites an earlier one.
		for (Object item : aPoints)
		{
			Flags entry = (Flags)item;
			aSituation.set(entry.getEdge(), entry.getPoint());
		}
		indexMap = aSituation;
	}
	
	/**
	 * Compares the x-coordinates of the intersected edges.
	 */
	public int compare(Object o1, Object o2)
	{
		Edge edge1 = (Edge)o1;
		Edge edge2 = (Edge)o2;
		// An edge without a point compares equal to any other edge.
		if ((indexMap.get(edge1) == null)
				|| (indexMap.get(edge2) == null))
			return 0;
		else
		{
			double o1X = ((Point2D2)indexMap.get(edge1))
				.getX();
			double o2X = ((Point2D2)indexMap.get(edge2))
				.getX();
			return MathUtil.compare(o1X, o2X);
		}
	}
}
