/*
 * Routes edges at group nodes of a nested graph through the first RouterState found among its
 * delegates. It hides all group nodes, optionally adds a small border node with a self-loop along
 * each group's outline, and runs the delegate once with BorderEdgeRouter supplying the
 * affected-edges data. It then feeds the group edges back in rounds under SelectedEdgeFilter. Each
 * round unhides only edges whose groups do not nest in one another, runs the delegate, and re-ends
 * the routed edges at small dummy nodes. A final cleanup restores the original ends, group nodes,
 * mode and data providers.
 */
package app.graph.layout;

import java.util.HashSet;
import java.util.Set;

import app.geom.Point2D2;
import app.layout.AbstractGraphLayout;
import app.layout.NodeLayout;
import app.layout.DelegatingLayoutStage;
import app.layout.Keys;
import app.layout.LayoutStage;
import layout.group.GroupingDataKeys;
import layout.group.Guide;
import app.route.connector.RouterState;

public class GroupNodeRouterStage extends DelegatingLayoutStage {

    boolean routed = false;

    /**
	 * Creates a new GroupNodeRouterStage object.
	 */
	public GroupNodeRouterStage() {
	}

	/**
	 * Creates a new GroupNodeRouterStage object.
	 * 
	 * @param core
	 *            the core
	 */
	public GroupNodeRouterStage(Keys core) {
		super(core);
	}

	public boolean canLayout(AbstractGraphLayout graph) {
		if (getDelegate() == null) {
			return true;
		}

		// Runs a full doLayout on the graph before asking a DeferredLayouter built on this stage,
		// so the check also lays the graph out.
		DeferredLayouter dl = new DeferredLayouter(this);
		doLayout(graph);
		return dl.canLayout(graph);
	}

	public void doLayout(AbstractGraphLayout graph) {
		int flag = RouterState.flag;
		RouterState bus = findGroupStage();
		final app.graph.NodeMap groups = graph.getNodeMap(GroupingDataKeys.GROUP_NODE_KEY);

		// Group handling needs nesting and a RouterState in the delegate chain; otherwise this
		// only delegates.
		if (!Guide.isFlat(graph) && bus != null) {
			// A group spacing of zero or less turns border nodes off for this call only; the field
			// keeps its value.
			boolean layoutBorders = this.layoutBorders;

			if (bus.getGroupSpacing() <= 0.0) {
				layoutBorders = false;
			}

			// Per edge, the group node an end was detached from in favour of a dummy; read back
			// when the edges are reconnected.
			app.graph.EdgeMap ssources = graph.createEdgeMap();
			app.graph.EdgeMap stargets = graph.createEdgeMap();
			final app.graph.EdgeGroup groupedEdges = new app.graph.EdgeGroup();
			final app.graph.NodeCollection hiddenGroups = new app.graph.NodeCollection();
			// Flags the border nodes; handed to both data providers and used in cleanup to find
			// and remove them.
			app.graph.IntMap marks = graph.createIntMap();

			if (layoutBorders) {
				graph.addDataProvider(BORDER_NODE_KEY, marks);
			}

			final Guide guide = new Guide(graph);
			Set adjacentEdges = new HashSet();

			// hide all group nodes and collect the edges at them
			for (app.graph.NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
				app.graph.Node2 v = nc.node();

				if (groups.getBool(v)) {
					for (app.graph.EdgeCursor ec = v.edges(); ec.ok(); ec
							.next()) {
						app.graph.Edge edge0 = ec.edge();

						// The set keeps an edge between two group nodes, or a self-loop, from
						// entering groupedEdges twice.
						if (adjacentEdges.add(edge0)) {
							groupedEdges.add(edge0);
						}
					}

					hiddenGroups.add(v);

					if (layoutBorders) {
						// Example: a group at (10, 20) sized 100 by 50 gets a border node placed
						// at (10, 20) and a self-loop through (110, 20), (110, 70) and (10, 70),
						// tracing the other three corners.
						app.graph.Node2 node = graph.createNode();
						NodeLayout groupLayout = graph.getNodeLayout(v);
						graph.setSize(node, bus.getBorderNodeSize(), bus
								.getBorderNodeSize());
						graph.setLocationXY(node, groupLayout.getX(), groupLayout
								.getY());

						app.graph.ItemList path = new app.graph.ItemList();
						path.add(new Point2D2(groupLayout.getX()
								+ groupLayout.getWidth(), groupLayout.getY()));
						path.add(new Point2D2(groupLayout.getX()
								+ groupLayout.getWidth(), groupLayout.getY()
								+ groupLayout.getHeight()));
						path.add(new Point2D2(groupLayout.getX(), groupLayout
								.getY()
								+ groupLayout.getHeight()));

						graph.setPath(graph.createEdge(node, node), path);
						marks.setBool(node, true);
					}

					graph.hideNode(v);
				}
			}

			Object affectedEdgesKey = bus.getAffectedEdgesKey();
			final app.graph.NodeMap originalAffectedEdges = graph
					.getNodeMap(affectedEdgesKey);
			final app.graph.NodeMap actualEdges = graph
					.getNodeMap(bus.getAffectedNodesKey());
			// The mode is saved here, set to 2 below, and put back in cleanup.
			byte mode = bus.getMode();

			BorderEdgeRouter ber = new BorderEdgeRouter(this, mode,
					originalAffectedEdges, actualEdges, marks);

			bus.setMode((byte) 2);

			// First pass runs with every group hidden; later passes use SelectedEdgeFilter as the
			// provider.
			graph.addDataProvider(affectedEdgesKey, ber);
			getDelegate().doLayout(graph);

			graph.addDataProvider(affectedEdgesKey, new SelectedEdgeFilter(this,
					mode, originalAffectedEdges, actualEdges, marks,
					groups));

			// Working copy drained round by round; groupedEdges stays whole for the reconnect
			// step.
			app.graph.EdgeGroup nestedEdges = new app.graph.EdgeGroup(
					groupedEdges.edges());
			Set nestedNodes = new HashSet();
			final app.graph.EdgeGroup edges = new app.graph.EdgeGroup();

			// Leaves only through the return below. The first remaining edge of a round always
			// qualifies, since nestedNodes starts each round empty, so a round comes up empty only
			// once nestedEdges is drained.
			for (;;) {
				edges.clear();
				nestedNodes.clear();

				// take the edges whose end points are not nested in the groups of edges taken in this round
				for (app.graph.PointCursor ec = nestedEdges.firstCell(); ec != null; ec = ec
						.next()) {
					app.graph.Edge ee = (app.graph.Edge) ec.getValue();

					if (!nestedNodes.contains(ee.source())
							&& !nestedNodes.contains(ee.target())) {
						// Example: once edge a-G1 is taken, G1's parents and children join
						// nestedNodes, so an edge b-G2 with G2 a child of G1 waits for a later
						// round.
						if (!graph.containsNode(ee.source())) {
							app.graph.Node2 parent = guide
									.getParent(ee.source());

							while (parent != null) {
								nestedNodes.add(parent);
								parent = guide.getParent(parent);

								if (flag != 0) {
									break;
								}
							}

							nestedNodes.addAll(guide.getChildren(ee
									.source()));
						}

						if (!graph.containsNode(ee.target())) {
							app.graph.Node2 parent = guide
									.getParent(ee.target());

							while (parent != null) {
								nestedNodes.add(parent);
								parent = guide.getParent(parent);

								if (flag != 0) {
									break;
								}
							}

							nestedNodes.addAll(guide.getChildren(ee
									.target()));
						}

						edges.add(ee);
						nestedEdges.removeCell(ec);
					}
				}

				if (edges.isEmpty()) {
					for (app.graph.NodeCursor nc = hiddenGroups.nodes(); nc
							.ok(); nc.next()) {
						if (!graph.containsNode(nc.node())) {
							graph.unhideNode(nc.node());
						}
					}

					// reconnect the edges to their original end points
					for (app.graph.EdgeCursor ec = groupedEdges.edges(); ec
							.ok(); ec.next()) {
						app.graph.Edge ee = ec.edge();
						// A non-null entry means the source is a dummy from an earlier round: the
						// group goes back as source and the dummy is removed afterwards.
						app.graph.Node2 source = (app.graph.Node2) ssources
								.get(ee);
						app.graph.Node2 source0 = null;
						app.graph.Node2 target0 = null;

						if (source == null) {
							source = ee.source();
						} else {
							source0 = ee.source();
						}

						app.graph.Node2 target = (app.graph.Node2) stargets
								.get(ee);

						if (target == null) {
							target = ee.target();
						} else {
							target0 = ee.target();
						}

						// The bends are read before changeEdge and set again, so reattaching keeps
						// the routed path.
						app.graph.ItemList bends = graph.getEdgeBendsWithEnds(ee);
						graph.changeEdge(ee, source, target);
						graph.setPath(ee, bends);

						if (source0 != null) {
							graph.removeNode(source0);
						}

						if (target0 != null && target0 != source0) {
							graph.removeNode(target0);
						}
					}

					for (app.graph.NodeCursor nc = graph.nodes(); nc.ok(); nc
							.next()) {
						if (marks.getBool(nc.node())) {
							graph.removeNode(nc.node());
						}
					}

					bus.setMode(mode);
					graph.removeDataProvider(affectedEdgesKey);

					if (layoutBorders) {
						graph.removeDataProvider(BORDER_NODE_KEY);
					}

					// The original provider is registered again only if one existed before this
					// stage ran.
					if (originalAffectedEdges != null) {
						graph.addDataProvider(affectedEdgesKey, originalAffectedEdges);
					}

					graph.disposeEdgeMap(ssources);
					graph.disposeEdgeMap(stargets);
					graph.disposeIntMap(marks);
					guide.dispose();
					return;
				}

				for (app.graph.EdgeCursor ec = edges.edges(); ec.ok(); ec
						.next()) {
					app.graph.Edge ee = ec.edge();
					// Unhide this round's ends and edges so the delegate routes them to the group
					// nodes themselves.
					boolean newNode = graph.containsNode(ee.source());

					if (!newNode) {
						graph.unhideNode(ee.source());
					}

					if (!graph.containsNode(ee.target())) {
						graph.unhideNode(ee.target());
					}

					if (!graph.containsEdge(ee)) {
						graph.unhideEdge(ee);
					}
				}

				getDelegate().doLayout(graph);

				// let the edges end at small dummy nodes instead of at group nodes
				for (app.graph.EdgeCursor ec = edges.edges(); ec.ok(); ec
						.next()) {
					app.graph.Edge ee = ec.edge();

					// A 5 by 5 dummy centred on the routed end point replaces the group end, so
					// the edge keeps its routed end while the group is hidden again; ssources
					// remembers the group.
					if (groups.getBool(ee.source())) {
						app.graph.Node2 vertex = graph.createNode();
						graph.setSize(vertex, 5.0D, 5.0D);

						app.graph.ItemList bends = graph.getEdgeBendsWithEnds(ee);
						graph.setCenter(vertex, (Point2D2) bends.first());

						app.graph.Node2 parent = ee.source();
						graph.changeEdge(ee, vertex, ee.target());
						graph.setPath(ee, bends);

						ssources.set(ee, parent);
					}

					if (groups.getBool(ee.target())) {
						app.graph.Node2 vertex = graph.createNode();
						graph.setSize(vertex, 5.0D, 5.0D);

						app.graph.ItemList bends = graph.getEdgeBendsWithEnds(ee);
						graph.setCenter(vertex, (Point2D2) bends.last());

						app.graph.Node2 parent = ee.target();
						graph.changeEdge(ee, ee.source(), vertex);
						graph.setPath(ee, bends);

						stargets.set(ee, parent);
					}
				}

				// Group nodes shown this round are hidden again so every round starts with all
				// groups hidden.
				for (app.graph.NodeCursor nc = hiddenGroups.nodes(); nc.ok(); nc
						.next()) {
					if (graph.containsNode(nc.node())) {
						graph.hideNode(nc.node());
					}
				}
			}
		}

		// Reached only for flat graphs or when no RouterState is found, since the loop above
		// leaves through return.
		doLayoutDelegate(graph);
	}

	/**
	 * Finds the first RouterState among the wrapped stages.
	 * 
	 * @return the stage, or null if there is none
	 */
	RouterState findGroupStage() {
		int flag = RouterState.flag;
		Keys stage = getDelegate();

		// The walk stops at the first delegate that is not a LayoutStage, so a RouterState beyond
		// it is not found.
		while (stage instanceof LayoutStage) {
			if (stage instanceof RouterState) {
				return (RouterState) stage;
			}

			stage = ((LayoutStage) stage).getDelegate();

			if (flag != 0) {
				break;
			}
		}

		return null;
	}

	/**
	 * Data key under which the marks of the created group border nodes are registered.
	 */
	static final Object BORDER_NODE_KEY = "GroupNodeRouterStage"
			+ "#GROUP_BORDER_NODE_DBKEY";

	/**
	 * Whether border nodes are created for the group nodes.
	 */
	boolean layoutBorders = true;
}
