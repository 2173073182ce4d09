package layout.group;

import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Set;

import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;
import app.layout.BusRouteGeometry;
import app.layout.DelegatingLayoutStage;
import app.layout.EdgeBends;
import app.layout.Keys;
import app.util.GraphHider;

/**
 * Runs the delegate once per level of the group hierarchy, innermost groups first. At each level
 * only the children of one group are in the graph; a child group has been laid out and fitted
 * around its own children before, and its content moves along with it. Each group is then fitted
 * around its children. Edges between nodes of different groups are never seen by the delegate and
 * get straight paths afterwards; with routingAll, every edge does. A flat graph goes to the
 * delegate as it is.
 */
public class GroupingLayouter extends DelegatingLayoutStage {
	private BoundsCalculator boundsCalculator = new DefaultBoundsCalculator();
	private boolean routingAll = true;
	private boolean firstPass = true;

	public GroupingLayouter() {
	}

	public GroupingLayouter(Keys coreLayouter, BoundsCalculator boundsCalculator) {
		super(coreLayouter);
		if (boundsCalculator != null) {
			this.boundsCalculator = boundsCalculator;
		}
	}

	public BoundsCalculator getBoundsCalculator() {
		return this.boundsCalculator;
	}

	public void setBoundsCalculator(BoundsCalculator boundsCalculator) {
		this.boundsCalculator = boundsCalculator;
	}

	public Keys getCoreLayouter() {
		return getDelegate();
	}

	public void setCoreLayouter(Keys coreLayouter) {
		setDelegate(coreLayouter);
	}

	public boolean isRoutingAll() {
		return this.routingAll;
	}

	public void setRoutingAll(boolean routingAll) {
		this.routingAll = routingAll;
	}

	/**
	 * After the first pass the edge paths are left as they are.
	 */
	public void setFirstPass(boolean firstPass) {
		this.firstPass = firstPass;
	}

	public boolean canLayout(AbstractGraphLayout graph) {
		return canLayoutDelegate(graph);
	}

	public void doLayout(AbstractGraphLayout graph) {
		if (Guide.isFlat(graph)) {
			doLayoutDelegate(graph);
			return;
		}
		Guide guide = new Guide(graph);
		layoutContent(graph, guide, guide.getRoot());
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			Edge edge = ec.edge();
			if (this.firstPass && (this.routingAll || guide.getParent(edge.source()) != guide.getParent(edge.target()))) {
				BusRouteGeometry.resetPath(graph, edge, false);
			}
		}
		guide.dispose();
	}

	/**
	 * Lays out the children of the group with everything else hidden, after their own content.
	 */
	private void layoutContent(AbstractGraphLayout graph, Guide guide, Node2 group) {
		NodeCollection children = guide.getChildren(group);
		Set members = new HashSet(children);
		for (NodeCursor nc = children.cursor(); nc.ok(); nc.next()) {
			if (!guide.getChildren(nc.node()).isEmpty()) {
				layoutContent(graph, guide, nc.node());
			}
		}
		Point2D2[] before = new Point2D2[children.size()];
		int index = 0;
		for (NodeCursor nc = children.cursor(); nc.ok(); nc.next()) {
			before[index++] = graph.getCenter(nc.node());
		}

		GraphHider hider = new GraphHider(graph);
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			if (!members.contains(nc.node())) {
				hider.hide(nc.node());
			}
		}
		doLayoutDelegate(graph);
		hider.unhideAll();

		index = 0;
		for (NodeCursor nc = children.cursor(); nc.ok(); nc.next()) {
			Node2 child = nc.node();
			Point2D2 after = graph.getCenter(child);
			double dx = after.getX() - before[index].getX();
			double dy = after.getY() - before[index].getY();
			index++;
			if ((dx != 0 || dy != 0) && !guide.getChildren(child).isEmpty()) {
				moveContent(graph, guide, child, dx, dy);
			}
		}
		if (group != null && !children.isEmpty()) {
			Rectangle2D box = this.boundsCalculator.calculateBounds(graph, group, children);
			graph.setSize(group, box.getWidth(), box.getHeight());
			graph.setLocationXY(group, box.getX(), box.getY());
		}
	}

	/**
	 * Moves every node inside the group, and the bends of the edges between them.
	 */
	public static void moveContent(AbstractGraphLayout graph, Guide guide, Node2 group, double dx, double dy) {
		NodeCollection inside = guide.getDescendants(group);
		Set members = new HashSet(inside);
		for (NodeCursor nc = inside.cursor(); nc.ok(); nc.next()) {
			Node2 node = nc.node();
			graph.moveNode(node, dx, dy);
			for (EdgeCursor ec = node.outEdges(); ec.ok(); ec.next()) {
				if (members.contains(ec.edge().target())) {
					EdgeBends bends = graph.getEdgeLayout(ec.edge());
					for (int i = 0; i < bends.getBendCount(); i++) {
						Point2D2 bend = bends.getBend(i);
						bends.setBend(i, bend.getX() + dx, bend.getY() + dy);
					}
				}
			}
		}
	}
}
