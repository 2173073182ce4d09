package app.layout3;

/**
 * The clearances an edge keeps: far is the length of its first segment at
 * the source, side the length of its last segment at the target and near its
 * length where it runs straight; spacing is the distance of its horizontal
 * segment from a node it is routed to, and width the distance it keeps
 * beside a node it is routed around. The source and target offsets are the
 * distances by which its ends are shifted.
 */
class SpacingInfo
{
	private final double near;
	private final double far;
	private final double side;
	private final double spacing;
	private final double width;
	private double sourceOffset;
	private double targetOffset;

	/**
	 * Creates a descriptor without clearances.
	 */
	SpacingInfo()
	{
		this(0.0d, 0.0d, 0.0d, 0.0d, 0.0d);
	}

	SpacingInfo(double aNear, double aFar, double aSide, double aSpacing, double aWidth)
	{
		near = aNear;
		far = aFar;
		side = aSide;
		spacing = aSpacing;
		width = aWidth;
	}

	public double getNear()
	{
		return near;
	}

	public double getFar()
	{
		return far;
	}

	public double getSide()
	{
		return side;
	}

	public double getSpacing()
	{
		return spacing;
	}

	public double getWidth()
	{
		return width;
	}

	public double getSourceOffset()
	{
		return sourceOffset;
	}

	public void setSourceOffset(double offset)
	{
		sourceOffset = offset;
	}

	public double getTargetOffset()
	{
		return targetOffset;
	}

	public void setTargetOffset(double offset)
	{
		targetOffset = offset;
	}

	/**
	 * Returns a copy of this descriptor that can take offsets of its own.
	 */
	public SpacingInfo getMirror()
	{
		SpacingInfo copy = new SpacingInfo(near, far, side, spacing, width);
		copy.setSourceOffset(sourceOffset);
		copy.setTargetOffset(targetOffset);
		return copy;
	}
}
