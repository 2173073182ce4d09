/*
 * Every coordinate getter returns zero, so instances need no state and never change.
 */
package app.layout.core2;

/**
 * The fixed point (0, 0, 0).
 */
class OriginPoint implements GraphFactory {
	public double getX() {
		return 0;
	}

	public double getY() {
		return 0;
	}

	public double getZ() {
		return 0;
	}
}
