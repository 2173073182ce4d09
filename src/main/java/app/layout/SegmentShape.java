package app.layout;

import app.geom.Bounds;
import app.geom.Geometry;
import app.geom.Point2D2;

/**
 * A candidate place of an edge label: an upright box with the given anchor and size, the model
 * parameter that gives this box, the label, and whether the place is allowed by the label's
 * preferred placement.
 */
public class SegmentShape implements Shape {
	private final Geometry geometry;
	private final TimedItem timedItem;
	private final BlockRecord label;
	private final boolean allowed;

	public SegmentShape(Point2D2 anchor, Bounds size, TimedItem timedItem, BlockRecord label, boolean allowed) {
		this.geometry = new Geometry(anchor.getX(), anchor.getY(), size.getWidth(), size.getHeight());
		this.timedItem = timedItem;
		this.label = label;
		this.allowed = allowed;
	}

	public Geometry getGeometry() {
		return this.geometry;
	}

	/**
	 * The model parameter of this place.
	 */
	public TimedItem getTimedItem() {
		return this.timedItem;
	}

	public BlockRecord getLabel() {
		return this.label;
	}

	public boolean isAllowed() {
		return this.allowed;
	}
}
