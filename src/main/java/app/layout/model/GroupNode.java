package app.layout.model;

/**
 * A group node of a GroupState: its current position and the origin it started from.
 */
public class GroupNode {
	private final double originX;
	private final double originY;
	private double x;
	private double y;

	/**
	 * The element starts at its origin.
	 */
	public GroupNode(double originX, double originY) {
		this.originX = originX;
		this.originY = originY;
		this.x = originX;
		this.y = originY;
	}

	public double getOriginX() {
		return this.originX;
	}

	public double getOriginY() {
		return this.originY;
	}

	public double getX() {
		return this.x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return this.y;
	}

	public void setY(double y) {
		this.y = y;
	}
}
