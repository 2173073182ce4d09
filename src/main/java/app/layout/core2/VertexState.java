package app.layout.core2;

/**
 * The simulation state of a node besides its position: its radius, the extent of a group, its
 * parent group, its weight and whether it is pinned where it is.
 */
public class VertexState {
	private double radius;
	private double extent;
	private boolean groupNode;
	private Node2 parent;
	private double weight = 1.0;
	private boolean pinned;

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	/**
	 * Half the span of a group's content; a member farther than that from its group is pulled
	 * back.
	 */
	public double getExtent() {
		return extent;
	}

	public void setExtent(double extent) {
		this.extent = extent;
	}

	public boolean isGroupNode() {
		return groupNode;
	}

	public void setGroupNode(boolean groupNode) {
		this.groupNode = groupNode;
	}

	/**
	 * The body of the group the node lies in, or null at the top level.
	 */
	public Node2 getParent() {
		return parent;
	}

	public void setParent(Node2 parent) {
		this.parent = parent;
	}

	/**
	 * Scales the forces that move the node.
	 */
	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	/**
	 * A pinned node keeps its position.
	 */
	public boolean isPinned() {
		return pinned;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}
}
