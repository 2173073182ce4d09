package layout.group;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.BusRouteGeometry;
import app.layout.DelegatingLayoutStage;
import app.layout.Keys;
import app.util.GraphHider;

/**
 * A layout stage that keeps the content of fixed groups as it is. The delegate sees each group
 * node marked by the FIXED_GROUP_KEY provider as a plain node: its content is hidden, and the
 * edges that cross its border end at the group instead. Afterwards the content moves along with
 * its group, and each edge goes back to its own end, at the point relative to that node it had
 * before.
 * Groups inside a fixed group are not visited. When every group is fixed, the delegate runs
 * without the grouping providers.
 */
public class LabelPositioner extends DelegatingLayoutStage {
	/**
	 * Key of the provider that marks fixed group nodes with true.
	 */
	public static final Object FIXED_GROUP_KEY = "layout.group.LabelPositioner.FIXED_GROUP_DPKEY";

	private static final Object[] GROUPING_KEYS = {GroupingDataKeys.NODE_ID_KEY,
			GroupingDataKeys.PARENT_ID_KEY, GroupingDataKeys.GROUP_KEY};

	/**
	 * Per reattached edge, its own source or target node.
	 */
	private final Map originalSources = new HashMap();
	private final Map originalTargets = new HashMap();
	/**
	 * Per reattached edge, its end point relative to its own source or target node.
	 */
	private final Map sourcePoints = new HashMap();
	private final Map targetPoints = new HashMap();
	/**
	 * Per fixed group, the corner of its members' bounds relative to the group's corner.
	 */
	private final Map groupOffsets = new HashMap();

	public LabelPositioner(Keys delegate) {
		super(delegate);
	}

	static Map originalSources(LabelPositioner positioner) {
		return positioner.originalSources;
	}

	static Map originalTargets(LabelPositioner positioner) {
		return positioner.originalTargets;
	}

	static Map sourcePoints(LabelPositioner positioner) {
		return positioner.sourcePoints;
	}

	static Map targetPoints(LabelPositioner positioner) {
		return positioner.targetPoints;
	}

	static Map groupOffsets(LabelPositioner positioner) {
		return positioner.groupOffsets;
	}

	public boolean canLayout(AbstractGraphLayout graph) {
		return canLayoutDelegate(graph);
	}

	public void doLayout(AbstractGraphLayout graph) {
		NodeMap isFixed = graph.getDataProvider(FIXED_GROUP_KEY);
		if (isFixed == null || Guide.isFlat(graph)) {
			doLayoutDelegate(graph);
			return;
		}
		Guide grouping = new Guide(graph);
		NodeCollection fixedGroups = new NodeCollection();
		boolean[] hasFixedGroupsOnly = {true};
		NodeVisitor visitor = new FixedGroupVisitor(this, isFixed, fixedGroups, hasFixedGroupsOnly,
				grouping, graph);
		visit(grouping, grouping.getRoot(), visitor);
		if (fixedGroups.isEmpty()) {
			grouping.dispose();
			doLayoutDelegate(graph);
			return;
		}

		GraphHider hider = new GraphHider(graph);
		for (NodeCursor nc = fixedGroups.cursor(); nc.ok(); nc.next()) {
			visitor.placeInGroup(nc.node());
		}
		for (NodeCursor nc = fixedGroups.cursor(); nc.ok(); nc.next()) {
			hider.hide(grouping.getDescendants(nc.node()));
		}
		NodeMap[] providers = new NodeMap[GROUPING_KEYS.length];
		if (hasFixedGroupsOnly[0]) {
			for (int i = 0; i < GROUPING_KEYS.length; i++) {
				providers[i] = graph.getDataProvider(GROUPING_KEYS[i]);
				graph.removeDataProvider(GROUPING_KEYS[i]);
			}
		}

		doLayoutDelegate(graph);

		if (hasFixedGroupsOnly[0]) {
			for (int i = 0; i < GROUPING_KEYS.length; i++) {
				graph.addDataProvider(GROUPING_KEYS[i], providers[i]);
			}
		}
		hider.unhideAll();

		// move the content to the same place relative to its group as before
		for (NodeCursor nc = fixedGroups.cursor(); nc.ok(); nc.next()) {
			Node2 group = nc.node();
			Point2D2 offset = (Point2D2) this.groupOffsets.get(group);
			Rectangle2D bounds = BusRouteGeometry.getBounds(graph, grouping.membersOf(group).cursor());
			GroupingLayouter.moveContent(graph, grouping, group,
					graph.getX(group) + offset.getX() - bounds.getX(),
					graph.getY(group) + offset.getY() - bounds.getY());
		}

		for (Iterator it = this.originalSources.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry entry = (Map.Entry) it.next();
			Edge edge = (Edge) entry.getKey();
			graph.setEdgeNodes(edge, (Node2) entry.getValue(), edge.target());
			graph.setSourcePoint(edge, (Point2D2) this.sourcePoints.get(edge));
		}
		for (Iterator it = this.originalTargets.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry entry = (Map.Entry) it.next();
			Edge edge = (Edge) entry.getKey();
			graph.setEdgeNodes(edge, edge.source(), (Node2) entry.getValue());
			graph.setTargetPoint(edge, (Point2D2) this.targetPoints.get(edge));
		}
		this.originalSources.clear();
		this.originalTargets.clear();
		this.sourcePoints.clear();
		this.targetPoints.clear();
		this.groupOffsets.clear();
		grouping.dispose();
	}

	/**
	 * Tests the group nodes among the children of the group and goes on into those that are not
	 * taken.
	 */
	private static void visit(Guide grouping, Node2 group, NodeVisitor visitor) {
		for (NodeCursor nc = grouping.childrenOf(group).cursor(); nc.ok(); nc.next()) {
			Node2 node = nc.node();
			if (grouping.isGroupNode(node) && !visitor.test(node)) {
				visit(grouping, node, visitor);
			}
		}
	}
}
