package app.layout.model;

/**
 * A column of a partition grid, indexed from the left; its origin is its left border.
 */
public class GroupEdge extends GridLine {
	GroupEdge(int index) {
		super(index);
	}

	public double getLeftInset() {
		return firstInset;
	}

	public double getRightInset() {
		return lastInset;
	}
}
