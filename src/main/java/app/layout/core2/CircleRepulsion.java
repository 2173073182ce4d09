package app.layout.core2;

import java.util.Iterator;

/**
 * Keeps the body centres inside an ellipse: a centre outside is pushed back onto the outline,
 * along the line to the centre of the ellipse.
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
			double t = Math.sqrt(dx * dx / (radiusX * radiusX) + dy * dy / (radiusY * radiusY));
			if (t > 1) {
				body.setPosition(centerX + dx / t, centerY + dy / t, body.getZ());
			}
		}
	}
}
