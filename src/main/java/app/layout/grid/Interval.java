/*
 * Closed interval on one axis, built from a rectangle's horizontal or vertical extent, with tests
 * for overlap and containment.
 */
package app.layout.grid;

import app.geom.DoubleRect;

/**
 * Helper class to detect overlaps of ordered intervals.
 *
 */
class Interval {

  private double start;

  private double end;

  Interval(double start, double end) {
    setStart(start);
    setEnd(end);
  }

  double getStart() {
    return start;
  }

  void setStart(double start) {
    this.start = start;
  }

  double getEnd() {
    return end;
  }

  void setEnd(double end) {
    this.end = end;
  }

  /**
   * Both ends are inclusive, so touching intervals such as [0, 5] and [5, 8] count as overlapping.
   */
  boolean overlaps(Interval interval) {
    return start <= interval.getEnd()
            && end >= interval.getStart();
  }

  boolean contains(double val) {
    return val >= start && val <= end;
  }

  /**
   * A horizontal flag picks the x extent, otherwise the y extent is used; a rectangle at (2, 3)
   * sized 4 by 6 gives [2, 6] or [3, 9].
   */
  static Interval ofRect(DoubleRect rect, boolean horizontal) {
    return horizontal ? new Interval(rect.getX(), rect.getX() + rect.getWidth()) :
            new Interval(rect.getY(), rect.getY() + rect.getHeight());
  }
}
