package app.layout.core2;

/**
 * Keeps a body inside (CONTAINED) or outside (EXCLUDED) a region. A soft restriction moves a body
 * on the wrong side part of the way each round: the fraction grows from start to end over the
 * run and is multiplied by the strength, up to the whole way. A HARD restriction always moves it
 * the whole way.
 */
public class ShapeRestriction {
	public static final int CONTAINED = 0;
	public static final int EXCLUDED = 1;
	public static final int SOFT = 0;
	public static final int HARD = 1;

	private final RectangleRegion region;
	private final int kind;
	private final double start;
	private final double end;
	private double strength = 1.0;
	private int mode = SOFT;

	public ShapeRestriction(RectangleRegion region, int kind, double start, double end) {
		this.region = region;
		this.kind = kind;
		this.start = start;
		this.end = end;
	}

	public void setStrength(double strength) {
		this.strength = strength;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * progress runs from 0 at the first round to 1 at the last.
	 */
	void restrict(Node2 body, double progress) {
		boolean inside = region.contains(body.getX(), body.getY());
		if (inside == (kind == CONTAINED)) {
			return;
		}
		double[] target = kind == CONTAINED ? region.nearestInside(body.getX(), body.getY()) : region.nearestOutside(body.getX(), body.getY());
		double fraction = mode == HARD ? 1.0 : Math.min(1.0, (start + (end - start) * progress) * strength);
		body.setPosition(body.getX() + (target[0] - body.getX()) * fraction, body.getY() + (target[1] - body.getY()) * fraction, body.getZ());
	}
}
