/*
 * Compares side indices first. Ties within one side are broken by a single anchor coordinate,
 * whose sign is chosen per side.
 */
package app.layout.grid;

import java.util.Comparator;

import app.layout.PortSide;

/**
 * Orders {@link EdgeRouteInfo} objects by their side and then by the
 * position of their anchor along that side.
 */
class NodeOrderComparator implements Comparator {

  public int compare(final Object o1, final Object o2) {
    final EdgeRouteInfo c1 = (EdgeRouteInfo) o1;
    final EdgeRouteInfo c2 = (EdgeRouteInfo) o2;
    final PortSide cg1 = c1.region;
    final PortSide cg2 = c2.region;

    int result =
        app.util.MathUtil.compare(cg1
            .getIndex(), cg2.getIndex());
    if (result == 0) {
      // same side => order along the side
      final app.geom.Point2D2 anchor1 = c1.anchor;
      final app.geom.Point2D2 anchor2 = c2.anchor;
      try {
        // North sorts by ascending x, east by ascending y, south by descending x and west by
        // descending y. Two south anchors at x 10 and 30 compare -10 with -30, so the one at 30
        // comes first.
        if (PortSide.NORTH.equals(cg1)) {

          result =
              app.util.MathUtil.compare(anchor1.getX(),
                  anchor2.getX());
        } else if (PortSide.EAST.equals(cg1)) {
          result =
              app.util.MathUtil.compare(anchor1.getY(),
                  anchor2.getY());
        } else if (PortSide.SOUTH.equals(cg1)) {
          result =
              app.util.MathUtil.compare(-anchor1.getX(),
                  -anchor2.getX());
        } else if (PortSide.WEST.equals(cg1)) {
          result =
              app.util.MathUtil.compare(-anchor1.getY(),
                  -anchor2.getY());
        } else {
          // A side other than the four named throws, but only when both items share it, since
          // unequal indices return before this check.
          throw new IllegalStateException();
        }
      } catch (IllegalStateException e) {
        throw e;
      }

    }
    return result;
  }
}
