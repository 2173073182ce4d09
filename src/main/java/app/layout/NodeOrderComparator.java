/*
 * Orders objects ascending by the index of the LaneInfo each maps to; every compared object needs
 * a LaneInfo in the map.
 */
package app.layout;

import java.util.Comparator;

class NodeOrderComparator implements Comparator
{
	private final app.graph.IntMap nodeToLane;

	NodeOrderComparator( app.graph.IntMap nodeToLane )
	{
		this.nodeToLane = nodeToLane;
	}

	public int compare( Object o1, Object o2 )
	{
		LaneInfo t1 =
			(LaneInfo) nodeToLane.get( o1 );
		LaneInfo t2 =
			(LaneInfo) nodeToLane.get( o2 );

		if( t1.getIndex() > t2.getIndex() )
			return 1;
		else if( t1.getIndex() < t2.getIndex() )
			return -1;
		return 0;
	}
}
