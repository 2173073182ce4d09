package app.geom;

/**
 * Wraps a stored value that has a position or a size in the plane: a {@link Point2D2},
 * {@link DoubleRect}, {@link Bounds}, {@link Insets}, {@link Geometry} or {@link PointList}.
 */
public final class GeometryItem {
  private final Object value;

  private GeometryItem(Object value) {
    this.value = value;
  }

  /**
   * Returns the value wrapped as an item, or null when it is none of the geometric types.
   */
  public static GeometryItem from(Object value) {
    if (value instanceof Point2D2 || value instanceof DoubleRect || value instanceof Bounds
        || value instanceof Insets || value instanceof Geometry
        || value instanceof PointList) {
      return new GeometryItem(value);
    }
    return null;
  }

  public Object getValue() {
    return value;
  }
}
