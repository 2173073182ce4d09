package app.layout;

import app.graph.Consumer;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Graph;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.util.MathUtil;

/**
 * Sorts the nodes and edges of a graph according to the values
 * provided by registered data providers before invoking the core stage.
 */
public class GraphElementNormalizer extends DelegatingLayoutStage
{
	/**
	 * The key under which a data provider giving a {@link Comparable}
	 * for each node must be registered with the graph.
	 */
  final static public Object comparableNodeKey =
  		"y.layout.NormalizingGraphElementOrderStage.COMPARABLE_NODE_DPKEY";
	/**
	 * The key under which a data provider giving a {@link Comparable}
	 * for each edge must be registered with the graph.
	 */
  final static public Object comparableEdgeKey =
  		"y.layout.NormalizingGraphElementOrderStage.COMPARABLE_EDGE_DPKEY";

  /**
   * Creates an instance with no core layout stage registered.
   */
	public GraphElementNormalizer()
	{
    super();
	}

	/**
	 * Creates an instance that assigns a registered core stage.
	 * @param coreLayouter the stage that will receive the graph after
	 * 		  the order is established.
	 */
	public GraphElementNormalizer(final Keys coreLayouter)
	{
		super(coreLayouter);
	}

	/**
	 * Overridden to always answer <code>true</code>.
	 * @see LayoutStage#canLayout(AbstractGraphLayout)
	 */
	public boolean canLayout(final AbstractGraphLayout graph)
	{
		// True even when the key providers are missing; that case only fails in doLayout.
		return true;
	}

	/**
	 * Sorts the nodes and edges by the values registered under
	 * {@link #comparableNodeKey} and {@link #comparableEdgeKey},
	 * reorders them in the graph accordingly and then invokes the core stage.
	 * @param graph the graph to process.
	 * @see LayoutStage#doLayout(AbstractGraphLayout)
	 */
	public void doLayout(final AbstractGraphLayout graph)
	{
		// Snapshots of the current order; sorting them changes nothing in the graph until the
		// passes below.
		final Node2[] nodes = graph.getNodeArray();
		final Edge[] lanes = graph.getEdgeArray();

		final NodeMap nodeKeys =
				graph.getDataProvider(
					GraphElementNormalizer.comparableNodeKey
				);
		final NodeMap laneKeys =
				graph.getDataProvider(
					GraphElementNormalizer.comparableEdgeKey
				);

		// Both providers are checked before any change, so a missing one leaves the graph order
		// untouched.
		if(nodeKeys == null) {
			throw new IllegalStateException(
				"Required DataProvider not registered with graph using key COMPARABLE_NODE_DPKEY."
			);
		}
		if(laneKeys == null) {
			throw new IllegalStateException(
				"Required DataProvider not registered with graph using key COMPARABLE_EDGE_DPKEY."
			);
		}

		// Each provider must give a Comparable for every node or edge.
		MathUtil.sort(nodes,MathUtil.comparator(nodeKeys));
		MathUtil.sort(lanes,MathUtil.comparator(laneKeys));

		// Edges are removed before nodes, and they are reinserted only after all nodes are
		// reinserted. Keep this order so that each edge is handled after its end nodes, in sorted
		// order.
		for(int i = 0; i < lanes.length; i++) {
			graph.removeEdge(lanes[i]);
		}
		for(int i = 0; i < nodes.length; i++) {
			graph.removeNode(nodes[i]);
		}
		for(int i = 0; i < nodes.length; i++) {
			graph.reInsertNode(nodes[i]);
		}
		for(int i = 0; i < lanes.length; i++) {
			graph.reInsertEdge(lanes[i]);
		}

		// The core stage sees the elements in the new order.
		doLayoutDelegate(graph);
	}

	/**
	 * Stores the current index of every node and edge of the specified graph.
	 *
	 * @param graph the graph whose elements should be assigned comparable orders
	 * @param comparableNodeKey receives an <code>Integer</code> with the index of each node
	 * @param comparableEdgeKey receives an <code>Integer</code> with the index of each edge
	 * @see #comparableNodeKey
	 * @see #comparableEdgeKey
	 */
	public static void assignComparableOrders(
		final Graph graph,
		final Consumer comparableNodeKey,
		final Consumer comparableEdgeKey)
	{
		final NodeCursor nc = graph.getNodeCursor();
		for(; nc.ok(); nc.next()) {
			final Node2 node = nc.node();
			// Indices are unique, so registering these values under the two keys makes doLayout
			// reproduce the graph's current order.
			comparableNodeKey.set(node,new Integer(node.index()));
		}
		final EdgeCursor ec = graph.getEdgeCursor();
		for(; ec.ok(); ec.next()) {
			final Edge edge = ec.edge();
			comparableEdgeKey.set(edge,new Integer(edge.index()));
		}
	}
}
