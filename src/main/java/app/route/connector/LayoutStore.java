package app.route.connector;

import app.geom.DoubleRect;
import app.layout.PortSide;
import java.util.HashMap;

/**
 * An area of the drawing with the values the stages stored for it.
 */
class LayoutStore {
  private final DoubleRect bounds;
  private final HashMap values = new HashMap();

  LayoutStore(DoubleRect bounds) {
    this.bounds = bounds;
  }

  DoubleRect getBounds() {
    return bounds;
  }

  double getWidth() {
    return bounds.width;
  }

  double getHeight() {
    return bounds.height;
  }

  /**
   * The border of the area on the given side, as the shape of a stretch along it.
   */
  SegmentShape lookup(SideIndex side) {
    PortSide border = side.getSide();
    double x = border == PortSide.EAST ? bounds.getMaxX() : bounds.x;
    double y = border == PortSide.SOUTH ? bounds.getMaxY() : bounds.y;
    boolean horizontal = border.isHorizontal();
    DoubleRect line = new DoubleRect(x, y, horizontal ? bounds.width : 0, horizontal ? 0 : bounds.height);
    return new SegmentShape(new Geometry(line, horizontal), -1);
  }

  void put(Object key, Object value) {
    values.put(key, value);
  }

  Object get(Object key) {
    return values.get(key);
  }

  void remove(Object key) {
    values.remove(key);
  }
}
