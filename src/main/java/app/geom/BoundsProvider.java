package app.geom;

/**
 * An object that occupies a rectangle.
 */
public interface BoundsProvider {
  DoubleRect getBounds();
}
