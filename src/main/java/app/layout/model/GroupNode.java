package app.layout.model;

/**
 * A row of a partition grid, indexed from the top; its origin is its top border.
 */
public class GroupNode extends GridLine {
	GroupNode(int index) {
		super(index);
	}

	public double getTopInset() {
		return firstInset;
	}

	public double getBottomInset() {
		return lastInset;
	}
}
