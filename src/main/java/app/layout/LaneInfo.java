package app.layout;

import java.awt.geom.Rectangle2D;

import app.graph.Region;

final class LaneInfo
{
	final Region pending = new Region();
	final Region visible = new Region();
	final Region selected = new Region();
	/**
	 * Starts with negative width and height, which Rectangle2D treats as empty.
	 */
	final Rectangle2D.Double bounds =
		new Rectangle2D.Double( 0, 0, -1, -1 );

	double startTime;
	double endTime;

	double scale;
	int index;

	Region parent;

	public LaneInfo( double startTime )
	{
		this.startTime = startTime;
	}
}
