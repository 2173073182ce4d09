package app.layout.core2;

/**
 * Distances of a simulation: the margin added to the radius of every body, and the smallest step
 * that still counts as a move (a run whose bodies all move less ends).
 */
public class LayoutConstants {
	/**
	 * Guard flag tested by the loops of the simulation; nothing sets it.
	 */
	public static int abortFlag;

	private double margin;
	private double minDistance;

	public double getMargin() {
		return margin;
	}

	public void setMargin(double margin) {
		this.margin = margin;
	}

	public double getMinDistance() {
		return minDistance;
	}

	public void setMinDistance(double minDistance) {
		this.minDistance = minDistance;
	}
}
