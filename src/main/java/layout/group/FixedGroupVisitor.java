/*
 * Decides which group nodes are fixed and reconnects a fixed group's edges to the group node
 * itself. test adds fixed nodes to the shared collection and clears the shared flag for any other
 * node. placeInGroup then moves each edge end from a member onto the group, recording the original
 * end node and relative point in the positioner's maps. It also stores the members' bounds offset
 * from the group.
 */
package layout.group;

import java.awt.geom.Rectangle2D;

import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.BusRouteGeometry;

/**
 * Collects fixed group nodes and reattaches group edges to the group itself. The original ends, their
 * points relative to those ends, and the member offsets are recorded in the positioner's maps.
 */
class FixedGroupVisitor implements NodeVisitor {
	private final NodeMap isFixed;
	private final NodeCollection fixedGroups;
	/**
	 * One-element array, so the caller sees the flag this visitor clears; nothing here sets it
	 * back to true.
	 */
	private final boolean[] hasFixedGroupsOnly;
	private final Guide grouping;
	private final AbstractGraphLayout graph;
	private final LabelPositioner positioner;

	FixedGroupVisitor(LabelPositioner positioner, NodeMap isFixed,
	                  NodeCollection fixedGroups,
	                  boolean[] hasFixedGroupsOnly, Guide grouping,
	                  AbstractGraphLayout graph) {
		this.positioner = positioner;
		this.isFixed = isFixed;
		this.fixedGroups = fixedGroups;
		this.hasFixedGroupsOnly = hasFixedGroupsOnly;
		this.grouping = grouping;
		this.graph = graph;
	}

	public boolean test(Node2 node) {
		boolean ret;

		if (this.isFixed.getBool(node)) {
			this.fixedGroups.add(node);
			ret = true;
		} else {
			this.hasFixedGroupsOnly[0] = false;
			ret = false;
		}

		return ret;
	}

	public void placeInGroup(Node2 node) {
		// Read once at the start, so if the guide is already interrupted, both edge loops are
		// skipped while the offset is still stored.
		boolean ret = Guide.interrupted;
		Edge edge = null;
		Node2 contextA = null;
		Node2 contextB = null;

		for (EdgeCursor it = this.grouping.outgoingEdges(node).cursor();
		     it.valid() && !ret;
		     it.next()) {
			edge = it.edge();
			contextA = edge.source();
			contextB = node;

			// Only an end on a member other than the group itself is moved, so an edge already on
			// the group keeps no saved original.
			if (contextA != contextB) {
				LabelPositioner.originalSources(this.positioner).put(edge, edge.source());
				LabelPositioner.sourcePoints(this.positioner).put(edge, this.graph.getSourcePoint(edge));
				// The absolute point is read before the ends change and written back afterwards,
				// because the relative point is measured from the new end node; the edge end stays
				// where it was on screen.
				Point2D2 pt = this.graph.getAbsoluteSourcePoint(edge);
				this.graph.setEdgeNodes(edge, node, edge.target());
				this.graph.setAbsoluteSourcePoint(edge, pt);
			}
		}

		for (EdgeCursor it = this.grouping.incomingEdges(node).cursor();
		     it.valid() && !ret;
		     it.next()) {
			edge = it.edge();
			contextA = node;
			contextB = edge.target();

			// Mirrors the outgoing loop for the target end, filling the target maps instead of the
			// source maps.
			if (contextA != contextB) {
				LabelPositioner.originalTargets(this.positioner).put(edge, edge.target());
				LabelPositioner.targetPoints(this.positioner).put(edge, this.graph.getTargetPoint(edge));
				Point2D2 pt = this.graph.getAbsoluteTargetPoint(edge);
				this.graph.setEdgeNodes(edge, edge.source(), node);
				this.graph.setAbsoluteTargetPoint(edge, pt);
			}
		}

		// store the offset of the members' bounds relative to the group node
		NodeCollection members = this.grouping.membersOf(node);
		Rectangle2D bds = BusRouteGeometry.getBounds(this.graph, members.cursor());
		// Offset is members' bounds minus the group's coordinates: bounds at (120, 80) with group
		// at (100, 50) give (20, 30).
		Point2D2 offset = new Point2D2(bds.getX() - this.graph.getX(node),
				bds.getY() - this.graph.getY(node));
		LabelPositioner.groupOffsets(this.positioner).put(node, offset);
	}
}
