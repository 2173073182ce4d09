package app.layout;

/**
 * A node box kept in four fields. A new box lies at the origin with size 30 x 30.
 */
public class DefaultNodeStyle implements NodeLayout {
	private double x;
	private double y;
	private double width = 30.0;
	private double height = 30.0;

	public DefaultNodeStyle() {
	}

	/**
	 * Copies the corner and size of the given box; later changes to either box stay apart.
	 */
	public DefaultNodeStyle(NodeLayout source) {
		this.x = source.getX();
		this.y = source.getY();
		this.width = source.getWidth();
		this.height = source.getHeight();
	}

	public double getX() {
		return this.x;
	}

	public double getY() {
		return this.y;
	}

	public double getWidth() {
		return this.width;
	}

	public double getHeight() {
		return this.height;
	}

	public void setLocation(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public void setSize(double width, double height) {
		this.width = width;
		this.height = height;
	}

	public String toString() {
		return "DefaultNodeStyle{x=" + this.x + ", y=" + this.y + ", width=" + this.width + ", height=" + this.height + '}';
	}
}
