/*
 * A mutable three-dimensional vector in which forces are summed: add, addScaled and translate
 * accumulate into the public coordinates, scale multiplies them, and reset or clear zero them
 * before the next sum.
 */
package app.layout.core;

import app.layout.core2.GraphFactory;
import app.layout.core2.MutableVector;

/**
 * A three-dimensional vector that forces are summed in.
 */
public class ForceVector implements MutableVector {
    /**
     * Public, so force code can read and write the coordinates directly without the getters.
     */
    public double x;
    public double y;
    public double z;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double length() {
        // Euclidean length of the vector; for (3, 4, 0) it gives 5.
        return Math.sqrt(x * x + y * y + z * z);
    }

    public void reset() {
        clear();
    }

    public void clear() {
        x = y = z = 0;
    }

    public void setPosition(GraphFactory point) {
        setXYZ(point.getX(), point.getY(), point.getZ());
    }

    public void setXYZ(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void addScaled(GraphFactory vector, double scale) {
        // Adds the vector times the scale; (2, -4, 0) with scale 0.5 adds (1, -2, 0).
        add(vector.getX() * scale, vector.getY() * scale, vector.getZ() * scale);
    }

    public void scale(double factor) {
        x *= factor;
        y *= factor;
        z *= factor;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setZ(double z) {
        this.z = z;
    }

    public void add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
    }

    /**
     * Adds delta to each coordinate.
     */
    public void translate(double delta) {
        add(delta, delta, delta);
    }
}
