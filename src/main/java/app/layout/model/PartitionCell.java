package app.layout.model;

/**
 * The cell of a partition grid where a column and a row cross. Cells of the same column and row
 * are equal.
 */
public class PartitionCell {
	private final GroupEdge column;
	private final GroupNode row;

	public PartitionCell(GroupEdge column, GroupNode row) {
		this.column = column;
		this.row = row;
	}

	public GroupEdge getColumn() {
		return column;
	}

	public GroupNode getRow() {
		return row;
	}

	public GroupEdge edge() {
		return getColumn();
	}

	public GroupNode node() {
		return getRow();
	}

	public boolean equals(Object o) {
		return o instanceof PartitionCell && ((PartitionCell) o).column == column && ((PartitionCell) o).row == row;
	}

	public int hashCode() {
		return column.getIndex() * 31 + row.getIndex();
	}
}
