/*
 * Cost-function entry with a highlight flag and an extent set from the same value given to the
 * superclass; getWeight returns that extent.
 */
package app.layout;

import app.graph.ItemList;

class BlockEvent extends CostFunction
{
	boolean highlighted;
	double extent;

	protected BlockEvent( double x, boolean b )
	{
		super( x );
		highlighted = b;
		extent = x;
	}

	public double getWeight()
	{
		return extent;
	}

	public void compute( ItemList neighbors,
		ItemList forbidden, LaneInfo lane,
		Cell[][] grid, LaneInfo[] lanes )
	{
	}

	public String toString()
	{
		return "BlockEvent{x = " + weight + ", begin=" +
			highlighted + ", extent=" + extent + '}';
	}
}
