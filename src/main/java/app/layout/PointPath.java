/*
 * Editable edge path that keeps its bend points in a list and its source and target ports as two
 * separate points, both starting at the origin. addFirstBend and addBend replace those ports and
 * do not touch the list.
 */
package app.layout;

import java.util.ArrayList;

import app.geom.Point2D2;

public class PointPath implements EdgeBends {
	private ArrayList points;
	private Point2D2 sourcePort;
	private Point2D2 targetPort;

	public PointPath() {
		this.sourcePort = Point2D2.ORIGIN;
		this.targetPort = Point2D2.ORIGIN;
		this.points = new ArrayList(5);
	}

	/**
	 * Copies each bend of the source, then takes the source's first and last bend as the ports.
	 */
	public PointPath(EdgeBends source) {
		this();

		for(int i = 0; i < source.getBendCount(); ++i) {
			this.points.add(source.getBend(i));
			if(AbstractGraphLayout.guard != 0) {
				return;
			}
		}

		this.sourcePort = source.getFirstBend();
		this.targetPort = source.getLastBend();
	}

	public int getBendCount() {
		return this.points.size();
	}

	public Point2D2 getBend(int i) {
		return (Point2D2)this.points.get(i);
	}

	/**
	 * Replaces the point at index with a new one; the index must already exist, because
	 * ArrayList.set does not grow the list.
	 */
	public void setBend(int index, double x, double y) {
		this.points.set(index, new Point2D2(x, y));
	}

	public void addCoordinates(double x, double y) {
		this.points.add(new Point2D2(x, y));
	}

	public void clearBends() {
		this.points.clear();
	}

	/**
	 * Returns the source port, not the first entry of the bend list.
	 */
	public Point2D2 getFirstBend() {
		return this.sourcePort;
	}

	public Point2D2 getLastBend() {
		return this.targetPort;
	}

	public void setFirstBend(Point2D2 firstBend) {
		this.sourcePort = firstBend;
	}

	public void setLastBend(Point2D2 lastBend) {
		this.targetPort = lastBend;
	}

	public void addFirstBend(Point2D2 bend) {
		setFirstBend(bend);
	}

	public void addBend(Point2D2 bend) {
		setLastBend(bend);
	}
}
