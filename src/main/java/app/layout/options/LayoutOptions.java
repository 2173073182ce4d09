package app.layout.options;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;
import app.layout.EdgeBends;
import app.layout.FixableFlag;
import app.layout.Keys;
import app.layout.NodeLayout;
import app.util.GraphHider;
import layout.group.BoundsCalculator;
import layout.group.DefaultBoundsCalculator;
import layout.group.GroupingLayouter;
import layout.group.Guide;
import layout.hierarchic.sameLayer.HierarchicLayouter;

/**
 * A layered layout of a graph whose top-level groups are laid out on their own. First the content
 * of each group is laid out by the content layouter, with everything else hidden, and the group is
 * fitted around it (with the group insets under GroupingDataKeys.NODE_INSETS). Then the layered
 * layouter places the top-level nodes, each group as one node, where an edge at a group member
 * stands for an edge at its group. The content moves along with its group, and each edge between
 * different top-level nodes runs from the bottom center of its source down to the middle of the
 * gap and across, into the top center of its target. An edge whose source port constraint
 * (PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY) is the top side leaves its source at the top
 * center and passes above both ends into the top center of its target.
 * <p>
 * Mode 1 places the top level anew. Mode 0 keeps each group centered where it is and only lays out
 * the content again.
 */
public class LayoutOptions implements Keys {
	/**
	 * The port side code of the top side.
	 */
	private static final byte TOP = 1;
	/**
	 * How far an edge that leaves its source at the top passes above its ends.
	 */
	private static final double RISE = 10;

	private final Keys contentLayouter;
	private final Keys layouter = new HierarchicLayouter();
	private final BoundsCalculator boundsCalculator = new DefaultBoundsCalculator();
	private byte mode = 1;

	public LayoutOptions(Keys contentLayouter) {
		this.contentLayouter = contentLayouter;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public boolean canLayout(AbstractGraphLayout graph) {
		return true;
	}

	public void doLayout(AbstractGraphLayout graph) {
		if (graph.isEmpty()) {
			return;
		}
		Guide guide = new Guide(graph);
		NodeCollection groups = new NodeCollection();
		Map groupOf = new HashMap();
		for (NodeCursor nc = guide.childrenOf(null).cursor(); nc.ok(); nc.next()) {
			NodeCollection members = guide.childrenOf(nc.node());
			if (guide.isGroupNode(nc.node()) && !members.isEmpty()) {
				groups.add(nc.node());
				for (NodeCursor mc = members.cursor(); mc.ok(); mc.next()) {
					groupOf.put(mc.node(), nc.node());
				}
			}
		}

		Map corners = new HashMap();
		for (NodeCursor nc = groups.cursor(); nc.ok(); nc.next()) {
			Node2 group = nc.node();
			NodeCollection members = guide.childrenOf(group);
			GraphHider others = new GraphHider(graph);
			others.select(members, false);
			this.contentLayouter.doLayout(graph);
			others.unhideAll();
			Rectangle2D box = this.boundsCalculator.calculateBounds(graph, group, members);
			Point2D2 center = graph.getCenter(group);
			graph.setSize(group, box.getWidth(), box.getHeight());
			if (this.mode == 0) {
				graph.setCenter(group, center);
			} else {
				graph.setLocationXY(group, box.getX(), box.getY());
			}
			corners.put(group, new Point2D2(box.getX(), box.getY()));
		}

		if (this.mode != 0) {
			layoutTopLevel(graph, groupOf);
		}
		for (NodeCursor nc = groups.cursor(); nc.ok(); nc.next()) {
			Point2D2 corner = (Point2D2) corners.get(nc.node());
			GroupingLayouter.moveContent(graph, guide, nc.node(), graph.getX(nc.node()) - corner.getX(),
					graph.getY(nc.node()) - corner.getY());
		}
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			Edge edge = ec.edge();
			FixableFlag constraint = FixableFlag.forSource(graph, edge);
			if (constraint != null && constraint.getSide() == TOP) {
				routeAbove(graph, edge);
			} else if (crossesGroups(groupOf, edge)) {
				route(graph, edge);
			}
		}
		guide.dispose();
	}

	/**
	 * Runs the layered layouter with the group members hidden and an edge between the top-level
	 * nodes of each edge at a member.
	 */
	private void layoutTopLevel(AbstractGraphLayout graph, Map groupOf) {
		Set pairs = new HashSet();
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			Edge edge = ec.edge();
			if (crossesGroups(groupOf, edge)) {
				pairs.add(List.of(topOf(groupOf, edge.source()), topOf(groupOf, edge.target())));
			}
		}
		GraphHider members = new GraphHider(graph);
		for (Iterator it = groupOf.keySet().iterator(); it.hasNext(); ) {
			members.hide((Node2) it.next());
		}
		List lifted = new ArrayList();
		for (Iterator it = pairs.iterator(); it.hasNext(); ) {
			List pair = (List) it.next();
			lifted.add(graph.createEdge((Node2) pair.get(0), (Node2) pair.get(1)));
		}
		this.layouter.doLayout(graph);
		for (int i = 0; i < lifted.size(); i++) {
			graph.removeEdge((Edge) lifted.get(i));
		}
		members.unhideAll();
	}

	/**
	 * True for an edge at a group member whose ends lie in different top-level nodes.
	 */
	private static boolean crossesGroups(Map groupOf, Edge edge) {
		return (groupOf.containsKey(edge.source()) || groupOf.containsKey(edge.target()))
				&& topOf(groupOf, edge.source()) != topOf(groupOf, edge.target());
	}

	private static Node2 topOf(Map groupOf, Node2 node) {
		Node2 group = (Node2) groupOf.get(node);
		return group == null ? node : group;
	}

	/**
	 * From the top center of the source up to RISE above the higher of the two nodes, across, and
	 * down into the top center of the target.
	 */
	private static void routeAbove(AbstractGraphLayout graph, Edge edge) {
		NodeLayout source = graph.getNodeLayout(edge.source());
		NodeLayout target = graph.getNodeLayout(edge.target());
		double above = Math.min(source.getY(), target.getY()) - RISE;
		EdgeBends bends = graph.getEdgeLayout(edge);
		bends.clearBends();
		graph.setSourcePoint(edge, new Point2D2(0, -source.getHeight() / 2));
		graph.setTargetPoint(edge, new Point2D2(0, -target.getHeight() / 2));
		bends.addCoordinates(graph.getCenterX(edge.source()), above);
		bends.addCoordinates(graph.getCenterX(edge.target()), above);
	}

	private static void route(AbstractGraphLayout graph, Edge edge) {
		NodeLayout source = graph.getNodeLayout(edge.source());
		NodeLayout target = graph.getNodeLayout(edge.target());
		double sourceX = graph.getCenterX(edge.source());
		double targetX = graph.getCenterX(edge.target());
		EdgeBends bends = graph.getEdgeLayout(edge);
		bends.clearBends();
		graph.setSourcePoint(edge, new Point2D2(0, source.getHeight() / 2));
		graph.setTargetPoint(edge, new Point2D2(0, -target.getHeight() / 2));
		if (sourceX != targetX) {
			double middle = (source.getY() + source.getHeight() + target.getY()) / 2;
			bends.addCoordinates(sourceX, middle);
			bends.addCoordinates(targetX, middle);
		}
	}
}
