package app.layout3;

/**
 * The box of the nodes, segments and labels of a placement: low and high
 * are its smallest and largest x-coordinates, end and bottom its smallest
 * and largest y-coordinates, and start is its center in x, where placements
 * stacked above or below it are aligned.
 */
class BoundaryLabelBounds
{
	private final double low;
	private final double end;
	private final double high;
	private final double bottom;

	BoundaryLabelBounds(double aLow, double aEnd, double aHigh, double aBottom)
	{
		low = aLow;
		end = aEnd;
		high = aHigh;
		bottom = aBottom;
	}

	public double getStart()
	{
		return (low + high) * 0.5d;
	}

	public double getEnd()
	{
		return end;
	}

	public double getBottom()
	{
		return bottom;
	}

	public double getLow()
	{
		return low;
	}

	public double getHigh()
	{
		return high;
	}
}
