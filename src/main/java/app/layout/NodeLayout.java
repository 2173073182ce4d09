package app.layout;

/**
 * The box of a node: its top-left corner and its size.
 */
public interface NodeLayout {
	double getX();

	double getY();

	double getWidth();

	double getHeight();

	void setLocation(double x, double y);

	void setSize(double width, double height);

	default double getLeft() {
		return getX();
	}

	default double getTop() {
		return getY();
	}
}
