package app.layout.core2;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;

/**
 * Keeps the bodies inside a rectangle: a body that left it is put back on its border, or on its
 * centre line where the rectangle is narrower than the body.
 */
public class RectangleCage implements CageShape {
	private final Rectangle2D.Double rectangle = new Rectangle2D.Double();

	public RectangleCage(Rectangle2D rectangle) {
		this.rectangle.setRect(rectangle);
	}

	public void setRectangle(double x, double y, double width, double height) {
		this.rectangle.setRect(x, y, width, height);
	}

	public void apply(LayoutContext2 context, Frame frame) {
		for (Iterator it = frame.getBodies().iterator(); it.hasNext();) {
			Node2 body = (Node2) it.next();
			if (body.isFixed() || body.isPinned()) {
				continue;
			}
			double r = body.getRadius();
			double x = clamp(body.getX(), rectangle.x + r, rectangle.x + rectangle.width - r);
			double y = clamp(body.getY(), rectangle.y + r, rectangle.y + rectangle.height - r);
			body.setPosition(x, y, body.getZ());
		}
	}

	private static double clamp(double value, double min, double max) {
		if (min > max) {
			return (min + max) / 2;
		}
		return Math.max(min, Math.min(max, value));
	}
}
