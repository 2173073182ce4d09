package app.layout;

/**
 * Model parameter of a node label: the point (x, y) relative to the node's corner where the
 * label's top side begins, and the label's up vector (width, height).
 */
public class LabelParameter {
	public final double x;
	public final double y;
	public final double width;
	public final double height;

	/**
	 * An upright label: the up vector is (0, -1).
	 */
	public LabelParameter(double x, double y) {
		this(x, y, 0.0, -1.0);
	}

	public LabelParameter(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public String toString() {
		return "LabelParameter{x=" + this.x + ", y=" + this.y + ", up=(" + this.width + ", " + this.height + ")}";
	}
}
