package app.layout3;

/**
 * The range of x-coordinates a placement covers.
 */
class Span
{
	private final double start;
	private final double end;

	Span(double aStart, double aEnd)
	{
		start = aStart;
		end = aEnd;
	}

	public double getStart()
	{
		return start;
	}

	public double getEnd()
	{
		return end;
	}

	public double getCenter()
	{
		return (start + end) * 0.5d;
	}
}
