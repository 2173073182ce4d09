/*
 * Per-lane state: three item lists, bounds that start with negative width and height, a time span,
 * a scale, and the index that NodeOrderComparator sorts by.
 */
package app.layout;

import java.awt.geom.Rectangle2D;

import app.graph.ItemList;

final class LaneInfo
{
	final ItemList pending = new ItemList();
	final ItemList visible = new ItemList();
	final ItemList selected = new ItemList();
	final Rectangle2D.Double bounds =
		new Rectangle2D.Double( 0, 0, -1, -1 );

	double startTime;
	double endTime;

	double scale;
	int index;

	ItemList parent;

	public LaneInfo( double startTime )
	{
		this.startTime = startTime;
	}

	int getIndex()
	{
		return index;
	}
}
