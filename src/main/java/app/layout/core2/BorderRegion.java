package app.layout.core2;

/**
 * The area of a group with the border around it, which other nodes are kept out of.
 */
public class BorderRegion extends RectangleRegion {
	public BorderRegion(double x, double y, double width, double height, double margin) {
		super(x, y, width, height, margin);
	}
}
