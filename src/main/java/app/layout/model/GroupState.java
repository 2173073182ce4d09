package app.layout.model;

import java.util.ArrayList;
import java.util.List;

import app.graph.ItemList;
import app.graph.Node2;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;

/**
 * A partition grid: columns and rows in which the nodes of a graph are to lie. A graph holds its
 * grid under GRID_KEY (a provider that answers the grid for any key) and the cell of each node
 * under CELL_KEY; a node without a cell lies in the first column and row.
 */
public class GroupState {
	public static final Object GRID_KEY = "GroupState.PARTITION_GRID_DPKEY";
	public static final Object CELL_KEY = "GroupState.PARTITION_CELL_DPKEY";
	/**
	 * Key of the node data provider that holds the {@link GroupMark} of the nodes.
	 */
	public static final Object MARK_KEY = "GroupState.MARK_DPKEY";

	private final List rows = new ArrayList();
	private final List columns = new ArrayList();

	public GroupEdge addColumn() {
		GroupEdge column = new GroupEdge(columns.size());
		columns.add(column);
		return column;
	}

	public GroupNode addRow() {
		GroupNode row = new GroupNode(rows.size());
		rows.add(row);
		return row;
	}

	/**
	 * The rows, from the top.
	 */
	public List nodes() {
		return rows;
	}

	/**
	 * The columns, from the left.
	 */
	public List edges() {
		return columns;
	}

	public ItemList getNodes() {
		return new ItemList(nodes());
	}

	public ItemList getEdges() {
		return new ItemList(edges());
	}

	/**
	 * The grid of the graph, or null.
	 */
	public static GroupState stateOf(AbstractGraphLayout graph) {
		NodeMap grid = graph.getDataProvider(GRID_KEY);
		return grid == null ? null : (GroupState) grid.get(graph);
	}

	public static GroupState of(AbstractGraphLayout graph) {
		return stateOf(graph);
	}

	/**
	 * The cell of the node.
	 */
	public PartitionCell cellOf(AbstractGraphLayout graph, Node2 node) {
		NodeMap cells = graph.getDataProvider(CELL_KEY);
		PartitionCell cell = cells == null ? null : (PartitionCell) cells.get(node);
		return cell != null ? cell : new PartitionCell((GroupEdge) columns.get(0), (GroupNode) rows.get(0));
	}
}
