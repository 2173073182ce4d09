package app.geom;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An immutable polyline: a sequence of points joined by segments. Segment i runs from point i to
 * point i + 1, so a list of n points has n - 1 segments. {@link #size()} and {@link #get(int)}
 * count and return segments; the points are reached through {@link #cursor()}, {@link #first()}
 * and {@link #last()}.
 */
public class PointList {
  private final Point2D2[] points;

  /**
   * Creates the polyline through the given Point2D2 objects, in their order.
   */
  public PointList(Collection points) {
    this.points = (Point2D2[]) points.toArray(new Point2D2[points.size()]);
  }

  public PointList(Point2D2[] points) {
    this.points = (Point2D2[]) points.clone();
  }

  public int pointCount() {
    return points.length;
  }

  /**
   * Returns the number of segments, 0 for fewer than two points.
   */
  public int segmentCount() {
    return Math.max(points.length - 1, 0);
  }

  public int size() {
    return segmentCount();
  }

  public int getSize() {
    return segmentCount();
  }

  public int length() {
    return segmentCount();
  }

  /**
   * Returns segment i, from point i to point i + 1.
   */
  public PathSegment getSegment(int i) {
    if (i < 0 || i >= segmentCount()) {
      throw new IndexOutOfBoundsException("segment " + i + " of " + segmentCount());
    }
    return new PathSegment(points[i], points[i + 1]);
  }

  public PathSegment segment(int i) {
    return getSegment(i);
  }

  public PathSegment get(int i) {
    return getSegment(i);
  }

  /**
   * Returns the first point, null for an empty list.
   */
  public Point2D2 first() {
    return points.length > 0 ? points[0] : null;
  }

  /**
   * Returns the last point, null for an empty list.
   */
  public Point2D2 last() {
    return points.length > 0 ? points[points.length - 1] : null;
  }

  public Point2D2 lastPoint() {
    return last();
  }

  public Point2D2 getEnd() {
    return last();
  }

  public Point2D2[] toArray() {
    return (Point2D2[]) points.clone();
  }

  public PointList copy() {
    return new PointList(points);
  }

  /**
   * Returns the polyline through the same points in reverse order.
   */
  public PointList reverseCopy() {
    Point2D2[] reversed = new Point2D2[points.length];
    for (int i = 0; i < points.length; i++) {
      reversed[i] = points[points.length - 1 - i];
    }
    return new PointList(reversed);
  }

  /**
   * Returns a cursor that stands on the first point.
   */
  public PointCursor cursor() {
    return new Cursor();
  }

  public PointCursor iterator() {
    return cursor();
  }

  public PointCursor points() {
    return cursor();
  }

  public PointCursor vertexEdges() {
    return cursor();
  }

  /**
   * Returns a cursor that stands on the first segment.
   */
  public SegmentCursor segments() {
    ArrayList segments = new ArrayList(segmentCount());
    for (int i = 0; i < segmentCount(); i++) {
      segments.add(getSegment(i));
    }
    return new SegmentCursor(segments);
  }

  public String toString() {
    return java.util.Arrays.toString(points);
  }

  private final class Cursor implements PointCursor {
    private int index;

    public boolean ok() {
      return index >= 0 && index < points.length;
    }

    public Object next() {
      Object current = point();
      if (index < points.length) {
        index++;
      }
      return current;
    }

    public Point2D2 point() {
      return ok() ? points[index] : null;
    }

    public PathSegment nextSegment() {
      return ok() && index + 1 < points.length
          ? new PathSegment(points[index], points[index + 1]) : null;
    }

    public int size() {
      return points.length;
    }

    public void toFirst() {
      index = 0;
    }

    public void toLast() {
      index = points.length - 1;
    }

    public void prev() {
      if (index >= 0) {
        index--;
      }
    }
  }
}
