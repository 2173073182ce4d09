package app.layout.core2;

/**
 * The simulation state of an edge: the length it should have between the borders of its nodes,
 * or 0 for the default length.
 */
public class EdgeState {
	private double length;

	public double getLength() {
		return length;
	}

	public void setLength(double length) {
		this.length = length;
	}
}
