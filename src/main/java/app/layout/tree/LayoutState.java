package app.layout.tree;

import java.awt.Rectangle;
import java.util.Iterator;

import app.algo.TreeUtil;
import app.geom.Bounds;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.graph.NodeCollection;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.NodeLayout;
import app.util.Maps;

/**
 * Pass state object.
 * 
 * Hold shared information, like the resulting node sizes, row and
 * column values, and order arrays.
 * 
 * It allows easier access through-out the passes.
 * 
 */
class LayoutState {
	
	private final AbstractGraphLayout graph;
	private final IntMap nodeStates;
	private final NodeMap flagged;
	private final Node2 root;
	// per-node comparators
	private NodeMap options;
	private int rowCount;
	private int columnCount;
	private boolean compact;
	private PlacementContext optionsHolder;
	
	// data provider keys released in applyPositions
	NodeCollection pending;
	
	private static final double unitSize = 1.0d;
	private static final double unitRatio = 1.0d;
	
	boolean ready;
	
	double minSize;
	double maxSize;
	
	LayoutState(AbstractGraphLayout graph, NodeMap flagged, PlacementContext optionsHolder) {
		this.graph = graph;
		this.root   = TreeUtil.getRoot(this.graph);
		this.flagged   = flagged;
		
		this.optionsHolder = optionsHolder;
		pending    = new NodeCollection();
		// initialize map. Data holder for each node.
		nodeStates = graph.createNodeMap();
		options = graph.getDataProvider(PlacementContext.COMPARATOR_KEY);
		// Both passes fill node states through nodeState(), which creates them on demand, so
		// neither depends on the other having run.
		loadNodeValues();
		
		computeBounds();
		setCompact(false);
	}
	
	boolean isFlagged(Node2 v) {
		return flagged.getBool(v);
	}
	
	/**
	 * The class of each node, as the layout solver found it.
	 */
	IntMap classes;
	
	boolean contains(Node2 v) {
		return isFlagged(v);
	}
	
	int get(Node2 v) {
		return classes.getInt(v);
	}
	
	void release() {
		applyPositions();
	}
	
	/**
	 * Load the per-node values labeled on the graph into the node states.
	 * 
	 * @see IntMap
	 */
	private void loadNodeValues() {
		// Map with indices.
		IntMap IDx = Maps.createIntMap(new int[graph.nodeCount()]);
		// We labeled the graph
		TreeUtil.labelNodes(graph, IDx);
		
		// Each node's value is the label that labelNodes stored for it in IDx.
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			Node2 n = nc.node();
			// set node related data
			nodeState(n).value = IDx.getInt(n);
		}
	}
	
	
	/**
	 * Creates the state on first access, so getters never see a null NodeState. Its fields
	 * (orders, index arrays, cells) stay null until they are set.
	 */
	private NodeState nodeState(Node2 n) {
		NodeState result = (NodeState)nodeStates.get(n);
		if (result == null) {
			result = new NodeState(); 
			nodeStates.set(n, result);
		}
		return result;
	}
	
	/**
	 * Remove the data providers registered under the pending keys and
	 * release the node state map.
	 * 
	 */
	public void applyPositions() {
		// A key is removed only if a provider is still registered under it, so keys already
		// removed or never registered are skipped.
		for (Iterator i = pending.iterator(); i.hasNext();) {
			Object key = i.next();
			if (graph.getDataProvider(key) != null)
				graph.removeDataProvider(key);
		}
		
		// The state map is disposed here, so call this once, after the last per-node access.
		graph.disposeNodeMap(nodeStates);
	}
	
	
	/**
	 * Scan the nodes and compute the minimum and maximum size
	 * of the graph structure.
	 * 
	 * Also, sets the size for each node in the graph.
	 * 
	 */
	private void computeBounds() {
		// minSize starts high so the first node lowers it. On an empty graph it stays at
		// Integer.MAX_VALUE with maxSize 0, so min exceeds max.
		minSize = Integer.MAX_VALUE;
		maxSize = 0.0d;
		
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			Node2 v = nc.node();
			NodeLayout box = graph.getNodeBounds(v);
			
			// Widths and heights feed one shared range, not one per dimension.
			minSize = Math.min(minSize, box.getHeight());
			minSize = Math.min(minSize, box.getWidth());
			maxSize = Math.max(maxSize, box.getHeight());
			maxSize = Math.max(maxSize, box.getWidth());
				
		}
			
		
		// initialize the size of the node (space occupied)
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			Node2 v = nc.node();
			// get node size (getWidth, getHeight).
			Bounds s = graph.getSize(v);
			nodeState(v).expandedSize = clampSize(s);
		}
		
		// With unitSize 1 both counts are the node count plus one, e.g. 4 nodes give 5.
		// The two counts are always equal.
		rowCount = (int)(unitSize * graph.nodeCount()) + 1;
		columnCount = (int)(unitSize * graph.nodeCount()) +1;
		
		ready = true;
	}
	
	/**
	 * Clamp the size of the given rectangle.
	 * 
	 * @see #clampSize(Size)
	 */
	Bounds fitSize(Rectangle bounds) {
		return clampSize(new Bounds(bounds.getWidth(), bounds.getHeight()));	
	}
	
	/**
	 * Map a node size to unit sizes relative to the minimum and
	 * maximum node extent of the graph.
	 */
	Bounds clampSize(Bounds box) {
		double scale;
		double min;
		double max;
		
		double width;
		double height;
		
		// min and max are both 1, so scale is always 0. Any size inside [minSize, maxSize] maps to
		// 1.
		double range = maxSize - minSize;
		
		min = 1.0d;
		max = 1.0d;
		
		// A zero range (all nodes one size) would divide by zero.
		scale = range == 0 ? 0 : (max - min) / range;
		
		// Above maxSize the result is a whole multiple of maxSize rounded up, e.g. maxSize 40 and
		// width 100 give ceil(2.5) = 3.
		if (box.width < minSize)
			width = min;
		else if (box.width > maxSize)
			width = Math.ceil(max * box.width / maxSize);
		else
			width = Math.ceil(min + scale * (box.width - minSize));
			 
		if (box.height < minSize)
			height = min;
		else if (box.height > maxSize)
			height = Math.ceil(max * box.height / maxSize);
		else
			height = Math.ceil(min + scale * (box.height - minSize));
		
		return new Bounds(width, height);
	}
	
	
	/**
	 * Expand the nodes, adjusting them to the graph scale size.
	 */
	Bounds expandSize(Bounds box) {
		double min;
		double max;
		
		double width;
		double height;
		
		min = 0.0d;
		max = maxSize;
		
		// Not an exact inverse of clampSize. Width 3 with maxSize 40 gives 120, not the original
		// 100, and width 1 gives maxSize because min is 0.
		if (box.width < unitSize) 
			width = minSize;
		else if (box.width > unitSize)
			width = Math.ceil(max * box.width / unitSize);
		else
			width = Math.ceil(max - min * ( unitSize - box.width));
			 
		if (box.height < unitSize) 
			height = minSize;
		else if (box.height > unitSize)
			height = Math.ceil(max * box.height / unitSize);
		else
			height = Math.ceil(max - min * ( unitSize - box.height));
			
		return new Bounds(width, height);
	}
			
	/**
	 * Gather order information in one shot.
	 */
	void collectOrders(Node2[] nodes, OrderArray[] rightOrders,  OrderArray[] leftOrders) {
		// Both arrays must hold at least nodes.length slots and are filled in parallel by index.
		// Note the argument order: right before left.
		for (int i = 0; i < nodes.length; i++) {
			NodeState state = nodeState(nodes[i]);
			leftOrders[i] = state.leftOrder;
			rightOrders[i] = state.rightOrder;
		}
	}
	
	/**
	 * Integer.MAX_VALUE marks an unset entry and maps to rowCount + 1, one past the last row. When
	 * an array is passed, v is not used.
	 */
	int leftBound(Node2 v, int index, OrderArray left) {
		if (left != null) {
			return left.get(index) != Integer.MAX_VALUE
				? left.get(index) : rowCount + 1;
		}
		
		OrderArray leftOrder = getLeftOrder(v);
		
		return leftOrder.get(index) != Integer.MAX_VALUE
			? leftOrder.get(index) : rowCount + 1;
	}
	
	/**
	 * Unset entries map to columnCount + 1.
	 */
	int rightBound(Node2 v, int index, OrderArray right) {
		if (right != null) {
			return right.get(index) != Integer.MAX_VALUE
				? right.get(index) : columnCount + 1;
		}
		
		OrderArray rightOrder = nodeState(v).rightOrder;
		
		return rightOrder.get(index) != Integer.MAX_VALUE
			? rightOrder.get(index) : columnCount + 1; 
	}
	
	int getRowCount() {
		return rowCount;
	}
	
	int getColumnCount() {
		return columnCount;
	}

	
	OrderArray getLeftOrder(Node2 v) {
		return nodeState(v).leftOrder;
	}

	void setLeftOrder(Node2 v, OrderArray left) {
		nodeState(v).leftOrder = left;
	}
	
	
	OrderArray getRightOrder(Node2 v) {
		return nodeState(v).rightOrder;
	}
	

	void setRightOrder(Node2 v, OrderArray right) {
		nodeState(v).rightOrder = right;
	}
	
	
	OrderArray[] getOrderArrays(Node2 v) {
		return nodeState(v).orderArrays;
	}
	
	void setOrderArrays(Node2 v, OrderArray[] array) {
		nodeState(v).orderArrays = array;
	}
	
	Bounds getNodeSize(Node2 v) {
		return nodeState(v).expandedSize;
	}
	
	Node2 getRoot() {
		return root;
	}
		
	
	AbstractGraphLayout getGraph() {
		return graph;
	}
	
	/**
	 * Set row index in our internal row index.
	 */
	void setRowIndex(int j, int i, Node2 v) {
		NodeState state = nodeState(v);
		int[] indices = state.rowIndices;
		if (indices == null) {
			indices = new int[rowCount];
			state.rowIndices = indices;
		}
		
		indices[i] = j;
	}
	
	/**
	 * Retrieve the row index entry.
	 */
	int getRowIndex(int i, Node2 v) {
		// setRowIndex must have been called for v first; otherwise rowIndices is null.
		return nodeState(v).rowIndices[i];
	}
	
	/**
	 * Set column index in our internal column index.
	 */
	void setColumnIndex(int j, int i, Node2 v) {
		NodeState state = nodeState(v);
		int[] indices = state.columnIndices;
		if (indices == null) {
			// Sized by rowCount, which always equals columnCount.
			indices = new int[rowCount];			
			state.columnIndices = indices;
		}
		
		indices[i] = j;
	}
	
	/**
	 * The cells array is created on first use with rowCount slots.
	 */
	void setCell(int i, IntMap cell, Node2 v) {
		NodeState state = nodeState(v);
		IntMap[] cells = state.cells;
		if (cells == null) {
			cells = new IntMap[rowCount];
			state.cells = cells;
		}
		cells[i] = cell;
	}
	
	IntMap getCell(int i, Node2 v) {
		return nodeState(v).cells[i];
	}
	
	/**
	 * Retrieve the column index entry.
	 */
	int getColumnIndex(int i, Node2 v) {
		return nodeState(v).columnIndices[i];
	}
	
	PlacementContext getOptions() {
		return optionsHolder;
	}
	
	
	
	
	NodeMap getTable() {
		return options;
	}
	
	/**
	 * Returns the first set entry of the right order, not the smallest one. Returns 0 when every
	 * entry is unset.
	 */
	int minRowIndex(Node2 v) {
		OrderArray rightOrder = getRightOrder(v);
		for (int i = 0; i < rightOrder.size(); i++)
			if (rightOrder.get(i) != Integer.MAX_VALUE)
				return rightOrder.get(i);
		
		return 0;
	}
	
	
	int minColumnIndex(Node2 v) {
		OrderArray leftOrder = getLeftOrder(v);
		for (int i = 0; i < leftOrder.size(); i++) 
			if (leftOrder.get(i) != Integer.MAX_VALUE)
				return leftOrder.get(i);
		
		return 0;
	}
	
	
	/**
	 * Set the spacing for a node.
	 * 
	 * @param v
	 * @param spacing
	 */
	void setSpacing(Node2 v, int spacing) {
		nodeState(v).spacing = spacing;
	}
	
	
	int getSpacing(Node2 v) {
		return nodeState(v).spacing;
	}
	
	void setSize(Node2 v, Bounds size) {
		nodeState(v).size = size;
	}
	
	Bounds getSize(Node2 v) {
		return nodeState(v).size;
	}
	
	/**
	 * The node's label value is scaled by rowCount / node count and rounded up.
	 */
	int getScaledExtent(Node2 v) {
		return (int)Math.ceil(nodeState(v).value * (rowCount / (double) graph.nodeCount()));
	}
	
	void setCompact(boolean on) {
		compact = on;
	}
	
	void setWeight(Node2 v, int weight) {
		nodeState(v).weight = weight; 
	}
	
	int getWeight(Node2 v) {
		return nodeState(v).weight;
	}
	
	boolean isCompact() {
		return compact;
	}
	


}
