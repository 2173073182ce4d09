package app.layout.core2;

/**
 * A point in the three-dimensional space of the force simulation.
 */
public interface GraphFactory {
	double getX();

	double getY();

	double getZ();
}
