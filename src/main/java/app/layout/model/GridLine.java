package app.layout.model;

/**
 * A column or row of a partition grid: its index, the position of its first border (origin), its
 * size, the size it has at least, and the space its nodes keep from its first and last border.
 */
public abstract class GridLine {
	private final int index;
	private double origin;
	private double size;
	private double minimumSize;
	double firstInset;
	double lastInset;

	GridLine(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public double getOrigin() {
		return origin;
	}

	public void setOrigin(double origin) {
		this.origin = origin;
	}

	public double x() {
		return getOrigin();
	}

	public double getStart() {
		return getOrigin();
	}

	public void setStart(double start) {
		setOrigin(start);
	}

	public double getSize() {
		return size;
	}

	public void setSize(double size) {
		this.size = size;
	}

	public double width() {
		return getSize();
	}

	public double getMinimumSize() {
		return minimumSize;
	}

	public void setMinimumSize(double minimumSize) {
		this.minimumSize = minimumSize;
	}

	public void setInsets(double first, double last) {
		this.firstInset = first;
		this.lastInset = last;
	}
}
