package app.layout;

import app.geom.Point2D2;
import app.geom.GeometryUtil;

/**
 * Polar coordinate made of a radius, an angle theta and an offset.
 */
public class PolarCoordinate {
	// radius, theta and offset
	double radius;
	double theta;
	double offset;

	/**
	 * Defaults are radius 50, theta 0 and offset 0.
	 */
	public PolarCoordinate() {
		this(50,0,0);
	}

	public PolarCoordinate(double avRadius, double avTheta) {
		this(avRadius,avTheta,0);
	}
	
	public PolarCoordinate(double avRadius, double avTheta , double avOffset) {
		radius = avRadius;
		theta = avTheta;
		offset = avOffset; 
	}

	public double getOffset() {
		return offset;
	}

	public void setOffset(double newoffset) {
		offset = newoffset;
	}

	/**
	 * Returns radius and theta of the polar coordinate as a point.
	 */
	public Point2D2 asPoint() {
		// The point holds the raw radius as x and theta as y. It is not converted to Cartesian
		// form, and the offset is ignored.
		return new Point2D2(radius, theta);
	}
	
	/**
	 * Sets the position of the polar coordinate.
	 * @param r the new radius coordiante
	 * @param t the new theta coordinate
	 */
	
	public void setPosition(double r, double t) {
		// The offset is left unchanged.
		radius = r;
		theta = t;
	}
	
	/**
	 * Returns a human-readable String-object describing the current state
	 * of the polar coordinate
	 */
	public String toString() {
		return new StringBuffer().append(getClass()).append(" radius=").append(
				radius).append("  theta(deg)=").append(GeometryUtil.toDegrees(theta)).toString();
	}

}
