package app.layout.core2;

import java.util.Iterator;

/**
 * Keeps the bodies inside an ellipse: a body that reaches outside is pushed back along the
 * line to the centre of the ellipse until its farthest corner lies on the outline.
 */
public class CircleRepulsion implements CageShape {
	private final double centerX;
	private final double centerY;
	private final double radiusX;
	private final double radiusY;

	public CircleRepulsion(double centerX, double centerY, double radiusX, double radiusY) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.radiusX = radiusX;
		this.radiusY = radiusY;
	}

	public void apply(LayoutContext2 context, Frame frame) {
		for (Iterator it = frame.getBodies().iterator(); it.hasNext();) {
			Node2 body = (Node2) it.next();
			if (body.isFixed() || body.isPinned()) {
				continue;
			}
			double dx = body.getX() - centerX;
			double dy = body.getY() - centerY;
			// t is 1 on the outline; a body at t = 2 moves halfway towards the centre.
			double t = reach(dx, dy, body.getRadius(), body.getRadius(), radiusX, radiusY);
			if (t > 1) {
				body.setPosition(centerX + dx / t, centerY + dy / t, body.getZ());
			}
		}
	}

	/**
	 * How far a box of the given half width and half height, whose centre lies dx and dy from the
	 * centre of the ellipse, reaches out, in radii of the ellipse (a body is the square that
	 * reaches its radius out on each side): moved to the centre plus its offset over the result,
	 * the box touches the outline with its farthest corner.
	 */
	public static double reach(double dx, double dy, double halfWidth, double halfHeight, double radiusX, double radiusY) {
		// The corner (s |dx| + halfWidth, s |dy| + halfHeight) lies on the outline for the positive
		// s of a s² + 2 b s - c = 0; the result is 1 / s.
		double a = dx * dx / (radiusX * radiusX) + dy * dy / (radiusY * radiusY);
		double b = Math.abs(dx) * halfWidth / (radiusX * radiusX) + Math.abs(dy) * halfHeight / (radiusY * radiusY);
		double c = 1 - halfWidth * halfWidth / (radiusX * radiusX) - halfHeight * halfHeight / (radiusY * radiusY);
		return (b + Math.sqrt(b * b + a * c)) / c;
	}
}
