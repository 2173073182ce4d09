package app.layout.core2;

import java.util.Iterator;
import java.util.List;

/**
 * The shape the result of a run is given at its end: none, an aspect ratio (width over height,
 * reached by stretching the narrow side, so that no two bodies come closer), or an ellipse the
 * bodies are moved into, by shrinking the drawing where it reaches outside.
 */
public class OutputShape {
	private double aspectRatio;
	private double[] ellipse;

	public void setAspectRatio(double aspectRatio) {
		this.aspectRatio = aspectRatio;
		this.ellipse = null;
	}

	public void setEllipticalBounds(double x, double y, double width, double height) {
		this.ellipse = new double[] {x, y, width, height};
		this.aspectRatio = 0;
	}

	public void clear() {
		this.aspectRatio = 0;
		this.ellipse = null;
	}

	void apply(Frame frame) {
		List bodies = frame.getBodies();
		if (bodies.isEmpty() || (aspectRatio <= 0 && ellipse == null)) {
			return;
		}
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (Iterator it = bodies.iterator(); it.hasNext();) {
			Node2 b = (Node2) it.next();
			minX = Math.min(minX, b.getX() - b.getRadius());
			maxX = Math.max(maxX, b.getX() + b.getRadius());
			minY = Math.min(minY, b.getY() - b.getRadius());
			maxY = Math.max(maxY, b.getY() + b.getRadius());
		}
		double cx = (minX + maxX) / 2, cy = (minY + maxY) / 2;
		double sx = 1, sy = 1, tx = cx, ty = cy;
		if (ellipse != null) {
			// The farthest body, measured in radii of the ellipse, decides the common scale.
			tx = ellipse[0] + ellipse[2] / 2;
			ty = ellipse[1] + ellipse[3] / 2;
			double rx = ellipse[2] / 2, ry = ellipse[3] / 2, t = 0;
			for (Iterator it = bodies.iterator(); it.hasNext();) {
				Node2 b = (Node2) it.next();
				t = Math.max(t, CircleRepulsion.reach(b.getX() - cx, b.getY() - cy, b.getRadius(), b.getRadius(), rx, ry));
			}
			sx = sy = t > 1 ? 1 / t : 1;
		} else if ((maxX - minX) < aspectRatio * (maxY - minY)) {
			sx = aspectRatio * (maxY - minY) / Math.max(maxX - minX, 1e-9);
		} else {
			sy = (maxX - minX) / aspectRatio / Math.max(maxY - minY, 1e-9);
		}
		for (Iterator it = bodies.iterator(); it.hasNext();) {
			Node2 b = (Node2) it.next();
			if (!b.isFixed()) {
				b.setPosition(tx + (b.getX() - cx) * sx, ty + (b.getY() - cy) * sy, b.getZ());
			}
		}
	}
}
