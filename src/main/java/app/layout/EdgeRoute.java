package app.layout;

import app.geom.Bounds;
import app.geom.Geometry;
import app.geom.Point2D2;

/**
 * Label layout data handed to a layout: the box of one label and its preferred placement. Layouts
 * that place labels write the new box back with setPayload.
 */
public class EdgeRoute {
	private Geometry box;
	private final BlockListener placement;
	private double positionX;
	private double positionY;
	private Point2D2 origin;

	/**
	 * The placement defaults to byte 0: anywhere, on either side.
	 */
	public EdgeRoute(Geometry box) {
		this(box, BlockListener.of((byte) 0));
	}

	public EdgeRoute(Geometry box, BlockListener placement) {
		this.box = box;
		this.placement = placement == null ? BlockListener.of((byte) 0) : placement;
	}

	public Geometry getGeometry() {
		return this.box;
	}

	public Geometry getInfo() {
		return getGeometry();
	}

	public void setPayload(Geometry box) {
		this.box = box;
	}

	public BlockListener getListener() {
		return this.placement;
	}

	/**
	 * The anchor point of the box, as Geometry defines it.
	 */
	public double getX() {
		return this.box.getX();
	}

	public double getY() {
		return this.box.getY();
	}

	public double getWidth() {
		return this.box.getWidth();
	}

	public double getHeight() {
		return this.box.getHeight();
	}

	public Bounds getSize() {
		return new Bounds(this.box.getWidth(), this.box.getHeight());
	}

	/**
	 * Places the label in a box: its upper left corner at the given offset from the box's upper left
	 * corner.
	 */
	public void setPosition(double x, double y) {
		this.positionX = x;
		this.positionY = y;
	}

	public double getPositionX() {
		return this.positionX;
	}

	public double getPositionY() {
		return this.positionY;
	}

	/**
	 * The upper left corner of the box the label is placed in.
	 */
	public void setOrigin(Point2D2 origin) {
		this.origin = origin;
	}

	/**
	 * The upright box of the label's size at its position in its box, or its current box when it is
	 * placed in none.
	 */
	public Geometry getPlacedBox() {
		if (this.origin == null) {
			return this.box;
		}
		double x = this.origin.getX() + this.positionX;
		double y = this.origin.getY() + this.positionY;
		return new Geometry(x, y + this.box.getHeight(), this.box.getWidth(), this.box.getHeight());
	}

	/**
	 * Same as {@link #getWidth()}: the length of the box along the route it is placed on.
	 */
	public double getLength() {
		return getWidth();
	}

	/**
	 * Same as {@link #getHeight()}: the extent of the box across the route.
	 */
	public double getThickness() {
		return getHeight();
	}

	/**
	 * Same as {@link #getListener()}.
	 */
	public BlockListener getPort() {
		return getListener();
	}

	public Geometry getPath() {
		return getGeometry();
	}

	public Geometry getOrientedBox() {
		return getGeometry();
	}

	public BlockListener getModelParameter() {
		return getListener();
	}
}
