package app.layout3;

import app.geom.Point2D2;
import app.graph.Edge;

/**
 * The point where an edge leaves a placement at its top or at its bottom:
 * the x-coordinate of that point is its position and the y-coordinate its
 * offset. The flag moves along with its placement.
 */
class Flags
{
	private final Edge edge;
	private double position;
	private double offset;

	/**
	 * Creates a new flag.
	 * @param aEdge The edge that leaves the placement.
	 * @param aPosition The x-coordinate of the point.
	 * @param aOffset The y-coordinate of the point.
	 */
	Flags(Edge aEdge, double aPosition, double aOffset)
	{
		edge = aEdge;
		position = aPosition;
		offset = aOffset;
	}

	public Edge getEdge()
	{
		return edge;
	}

	public double getPosition()
	{
		return position;
	}

	public double getOffset()
	{
		return offset;
	}

	/**
	 * Returns a new point at the position and the offset of this flag.
	 */
	public Point2D2 getPoint()
	{
		return new Point2D2(position, offset);
	}

	/**
	 * Moves the point of this flag by the given distances.
	 */
	void translate(double dx, double dy)
	{
		position += dx;
		offset += dy;
	}
}
