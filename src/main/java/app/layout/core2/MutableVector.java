/*
 * Declares the in-place write operations of a three-component vector that also exposes its
 * coordinates as a GraphFactory; forces accumulate into it.
 */
package app.layout.core2;

/**
 * Object used to access vectors
 */
public interface MutableVector extends GraphFactory {
	void reset();
	void setPosition(GraphFactory factory);
	void setXYZ(double x, double y, double z);
	void addScaled(GraphFactory factory, double scale);
	void clear();
	void scale(double factor);
	void setX(double x);
	void setY(double y);
	void setZ(double z);
	void add(double x, double y, double z);
	void translate(double delta);
}
