package app.layout.grid2;

/**
 * Minimum segment lengths of an edge route.
 */
public class SegmentLengths 
{

	/**
	 * Minimum length of the first segment.
	 */
	private double firstLength = 3*5;

	/**
	 * Minimum length of the last segment.
	 */
	private double lastLength = 3*5;

	/**
	 * Minimum segment length.
	 */
	private double segmentLength = 3*5;

	/**
	 * Sets the minimum length of the first segment.
	 * 
	 * @param value the non-negative length to set.
	 * @throws IllegalArgumentException if the value is negative.
	 */
	public void setFirstLength(double value) 
	{
		// Zero is accepted; only negative values are rejected.
		if (value < 0)
			throw new IllegalArgumentException("Minimum first segment length " +
					"must be non-negative: "+value);
		firstLength = value;
	}

	/**
	 * Returns the minimum length of the first segment.
	 * 
	 * @return the minimum length of the first segment.
	 */
	public double getFirstLength()
	{
		return firstLength;
	}

	/**
	 * Sets the minimum length of the last segment.
	 * 
	 * @param value the non-negative length to set.
	 * @throws IllegalArgumentException if the value is negative.
	 */
	public void setLastLength(double value) 
	{
		if (value < 0)
			throw new IllegalArgumentException("Minimum last segment length " +
					"must be non-negative: "+value);
		lastLength = value;
	}

	/**
	 * Returns the minimum length of the last segment.
	 * 
	 * @return the minimum length of the last segment.
	 */
	public double getLastLength()
	{
		return lastLength;
	}

	/**
	 * Sets the minimum segment length.
	 * 
	 * @param value the non-negative length to set.
	 * @throws IllegalArgumentException if the value is negative.
	 */
	public void setSegmentLength(double value) 
	{
		if (value < 0)
			throw new IllegalArgumentException("Minimum segment length " +
					"must be non-negative: "+value);
		segmentLength = value;
	}

	/**
	 * Returns the minimum segment length.
	 * 
	 * @return the minimum segment length.
	 */
	public double getSegmentLength()
	{
		return segmentLength;
	}

	/**
	 * Returns a copy of these segment lengths.
	 * 
	 * @return a new segment lengths instance with the same values.
	 */
	public SegmentLengths copy() 
	{
		SegmentLengths length = new SegmentLengths();
		// The copy goes through the setters. The source values are already non-negative, so their
		// checks always pass.
		length.setFirstLength(getFirstLength());
		length.setLastLength(getLastLength());
		length.setSegmentLength(getSegmentLength());
		return length;
	}
}
