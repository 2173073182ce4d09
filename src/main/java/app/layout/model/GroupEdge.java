package app.layout.model;

/**
 * A group edge of a GroupState; it holds a position and an origin like a group node.
 */
public class GroupEdge extends GroupNode {
	public GroupEdge(double originX, double originY) {
		super(originX, originY);
	}
}
