/*
 * Measures the bounding box of all graph nodes, widened by the insets of a partition cell's column
 * and row. applyLayout later moves those nodes so that the box's center lands on the center of
 * that column and row. The box center is fixed at construction, while the target center is read
 * when applyLayout runs.
 */
package app.layout.core2;

import java.awt.Rectangle;

import app.graph.NodeCollection;
import app.geom.Point2D2;
import app.layout.AbstractGraphLayout;
import app.layout.BusRouteGeometry;
import app.layout.model.GroupEdge;
import app.layout.model.GroupNode;
import app.layout.model.PartitionCell;

/**
 * Maintains the bounds of all nodes and their layout position.
 *
 */
class NodeBounds2 {
	private final AbstractGraphLayout graph;
	private final NodeCollection nodes;
	private final PartitionCell padding;
	private final double width;
	private final double height;
	private final Point2D2 center;
	
	NodeBounds2(PartitionCell padding, AbstractGraphLayout graph) {
		this.graph = graph;
		this.padding = padding;
		nodes = new NodeCollection(graph.nodes());
		final Rectangle bounds = graph.getGraphBounds();
		GroupEdge edges = padding.getColumn();
		GroupNode group = padding.getRow();
		// Example: nodes spanning x 10 to 110 with insets of 5 and 5 give a width of 110 and a
		// center x of 60.
		final double minx = bounds.getMinX() - edges.getLeftInset();
		final double maxx = bounds.getMaxX() + edges.getRightInset();
		width = maxx-minx;
		final double miny = bounds.getMinY() - group.getTopInset();
		final double maxy = bounds.getMaxY() + group.getBottomInset();
		height = maxy-miny;
		center = new Point2D2((maxx+minx)/2.0, (maxy+miny)/2.0);
		
	}

	/**
	 * Returns the column index, not a coordinate.
	 */
	public int getMinX() {
		return padding.getColumn().getIndex();
	}

	public int getMinY() {
		return padding.getRow().getIndex();
	}
	
	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public void applyLayout() {
		GroupEdge edges = padding.getColumn();
		GroupNode group = padding.getRow();
		// A column with origin 200 and size 100 targets x 250, so the earlier example shifts the
		// nodes by 190.
		final Point2D2 targetCenter = new Point2D2((edges.getOrigin()+edges.getSize()/2.0), (group.getOrigin()+group.getSize()/2.0));
		BusRouteGeometry.moveNodes(graph, nodes.nodes(), targetCenter.x-center.x, targetCenter.y-center.y);
	}

}
