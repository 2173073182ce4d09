package layout.circular.organic;

import app.algo.NodeSelector;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;
import app.layout.Keys;
import app.layout.StageChain;

/**
 * Places the nodes of a graph on a circle around the origin, in cycle order: the nodes the
 * strategy selects come first, the others follow. Graphs of more than 8 nodes keep only part of
 * their nodes on the circle and place the others inside it by a force simulation. Nodes that
 * share a value in the {@link #PARTITION_KEY} data end next to each other. The radius is chosen
 * so that neighbouring nodes on the circle keep the minimum distance, unless mode is off: then it
 * is the span.
 */
public class CycleLayouter implements Keys {
	/**
	 * Guard flag tested by the loops of the circle layouters; nothing sets it.
	 */
	static boolean FLAG;

	/**
	 * Key of the node data whose equal values keep the nodes next to each other.
	 */
	public static final Object PARTITION_KEY = "layout.circular.organic.CycleLayouter.PARTITION_DPKEY";

	/**
	 * Key of the data acceptor that receives the nodes on the circle of a graph of more than 8
	 * nodes, in cycle order, as a NodeCollection stored under the graph.
	 */
	public static final Object PERIPHERAL_SEQUENCE_KEY = OrganicCircularLayouter.PERIPHERAL_SEQUENCE_KEY;

	private int minDistance = 30;
	private boolean mode = true;
	private double span = 200.0;
	private boolean fixed;
	private NodeSelector strategy = new NodeSelector();
	private boolean sequenced;
	private NodeCollection preservedNodes;
	private AbstractGraphLayout graph;
	private NodeCollection nodes = new NodeCollection();
	private double angle;

	public CycleLayouter() {
	}

	/**
	 * The distance kept between the borders of neighbouring nodes on the circle.
	 */
	int getMinDistance() {
		return minDistance;
	}

	/**
	 * True when the radius follows from the nodes; otherwise the circle has the radius span.
	 */
	boolean isMode() {
		return mode;
	}

	public void setMode(boolean mode) {
		this.mode = mode;
	}

	double getSpan() {
		return span;
	}

	/**
	 * The radius of the circle when mode is not set.
	 */
	public void setSpan(double span) {
		this.span = span;
	}

	/**
	 * True when the current positions are the start of the layout and give the cycle order.
	 */
	boolean isFixed() {
		return fixed;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	/**
	 * With sequenced set, graphs of more than 8 nodes start from an organic layout of the whole
	 * graph, or from the current positions when fixed, whose outer nodes a radial layout puts on
	 * the circle.
	 */
	public void setSequenced(boolean sequenced) {
		this.sequenced = sequenced;
	}

	/**
	 * The nodes that graphs of more than 8 nodes keep on the circle.
	 */
	public void setPreservedNodes(NodeCollection preservedNodes) {
		this.preservedNodes = preservedNodes;
	}

	public boolean canLayout(AbstractGraphLayout graph) {
		return true;
	}

	/**
	 * Lays the graph out with the organic circle layouter, which gets the settings of this one.
	 * Group members are joined by temporary edges while it runs, so that they end next to each
	 * other.
	 */
	public void doLayout(AbstractGraphLayout graph) {
		final OrganicCircularLayouter core = new OrganicCircularLayouter();
		core.setMode(mode);
		core.setSpan(span);
		core.setFixed(fixed);
		core.setStrategy(strategy);
		core.setSequenced(sequenced);
		core.setPreservedNodes(preservedNodes);
		GroupedLayout grouped = new GroupedLayout(new StageChain());
		grouped.setDelegate(new Keys() {
			public boolean canLayout(AbstractGraphLayout graph) {
				return true;
			}

			public void doLayout(AbstractGraphLayout graph) {
				core.layoutCycle(graph);
			}
		});
		grouped.doLayout(graph);
	}

	/**
	 * Takes the nodes in cycle order and lays them out: with mode set the radius is computed,
	 * otherwise the circle gets the radius span.
	 */
	void layoutCycle(AbstractGraphLayout graph) {
		this.graph = graph;
		if (graph.nodeCount() == 0) {
			return;
		}
		NodeCollection cycle = strategy.select(graph);
		IntMap selected = graph.createIntMap();
		for (NodeCursor nc = cycle.cursor(); nc.ok(); nc.next()) {
			selected.setBool(nc.node(), true);
		}
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			if (!selected.getBool(nc.node())) {
				cycle.add(nc.node());
			}
		}
		graph.disposeIntMap(selected);
		nodes = cycle;
		if (mode) {
			computeRadius(cycle.cursor(), 0.0);
		} else {
			doLayoutCore(cycle.cursor(), 0.0);
		}
	}

	AbstractGraphLayout getGraph() {
		return graph;
	}

	/**
	 * The nodes on the circle, in cycle order.
	 */
	NodeCollection getNodes() {
		return nodes;
	}

	void setNodes(NodeCollection nodes) {
		this.nodes = nodes;
	}

	NodeSelector getStrategy() {
		return strategy;
	}

	/**
	 * Selects the nodes that come first in the cycle, in their order.
	 */
	public void setStrategy(NodeSelector strategy) {
		this.strategy = strategy;
	}

	/**
	 * The angle, in radians, at which the first node of the cycle is placed.
	 */
	void setAngle(double angle) {
		this.angle = angle;
	}

	/**
	 * The largest diagonal of a node of the graph.
	 */
	double getNodeSize() {
		double size = 0.0;
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			Node2 node = nc.node();
			size = Math.max(size, Math.hypot(graph.getWidth(node), graph.getHeight(node)));
		}
		return size;
	}

	/**
	 * The length of a circle that holds every node of the graph with the minimum distance.
	 */
	double getCircumference() {
		return graph.nodeCount() * (getNodeSize() + minDistance);
	}

	/**
	 * Places the nodes of the cursor on the smallest circle, at least minRadius, on which
	 * neighbours at equal angle steps are a node size plus the minimum distance apart, and returns
	 * its radius.
	 */
	double computeRadius(NodeCursor cursor, double minRadius) {
		double radius = minRadius;
		if (cursor.size() > 1) {
			radius = Math.max(minRadius, (getNodeSize() + minDistance) / (2.0 * Math.sin(Math.PI / cursor.size())));
		}
		place(cursor, radius);
		return radius;
	}

	/**
	 * Places the nodes of the cursor on the circle of radius span, or minRadius when that is
	 * larger.
	 */
	void doLayoutCore(NodeCursor cursor, double minRadius) {
		place(cursor, Math.max(span, minRadius));
	}

	/**
	 * Puts the nodes at equal angle steps on the circle around the origin, the first at the angle.
	 */
	private void place(NodeCursor cursor, double radius) {
		double step = 2.0 * Math.PI / cursor.size();
		int i = 0;
		for (cursor.toFirst(); cursor.ok(); cursor.next()) {
			double a = angle + step * i++;
			graph.setCenterXY(cursor.node(), radius * Math.cos(a), radius * Math.sin(a));
		}
	}
}
