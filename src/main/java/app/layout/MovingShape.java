package app.layout;

import app.geom.Geometry;

/**
 * A candidate place of a node label: the box, the owner node, the label, and whether the box lies
 * inside the node.
 */
public class MovingShape implements Shape {
	private final Geometry geometry;
	private final Object owner;
	private final NodeLabelLayout label;
	private final boolean inside;

	public MovingShape(Geometry geometry, Object owner, NodeLabelLayout label, boolean inside) {
		this.geometry = geometry;
		this.owner = owner;
		this.label = label;
		this.inside = inside;
	}

	public Geometry getGeometry() {
		return this.geometry;
	}

	public Object getOwner() {
		return this.owner;
	}

	public NodeLabelLayout getLabel() {
		return this.label;
	}

	public boolean isInside() {
		return this.inside;
	}
}
