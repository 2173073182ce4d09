package app.geom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class GeomTest {
  private static PathSegment segment(double x1, double y1, double x2, double y2) {
    return new PathSegment(new Point2D2(x1, y1), new Point2D2(x2, y2));
  }

  @Test
  void segmentIntersection() {
    // crossing
    PathSegment diagonal = segment(0, 0, 10, 10);
    assertEquals(new Point2D2(5, 5), PathSegment.intersection(diagonal, segment(0, 10, 10, 0)));
    assertTrue(GeometryUtil.intersects(0, 0, 10, 10, 0, 10, 10, 0));
    // touching: an end point on the other segment, and two segments sharing an end point
    assertEquals(new Point2D2(5, 5), PathSegment.intersection(diagonal, segment(5, 5, 9, 1)));
    assertEquals(new Point2D2(10, 10), PathSegment.intersection(diagonal, segment(10, 10, 20, 0)));
    assertTrue(GeometryUtil.intersects(0, 0, 10, 0, 10, 0, 10, 5));
    // parallel, on different lines
    assertNull(PathSegment.intersection(segment(0, 0, 10, 0), segment(0, 1, 10, 1)));
    assertFalse(GeometryUtil.intersects(0, 0, 10, 0, 0, 1, 10, 1));
    // collinear: overlapping gives the first shared point along the first segment
    assertEquals(new Point2D2(4, 0), PathSegment.intersection(segment(0, 0, 10, 0), segment(4, 0, 20, 0)));
    assertEquals(new Point2D2(10, 0), PathSegment.intersection(segment(10, 0, 0, 0), segment(4, 0, 20, 0)));
    assertTrue(GeometryUtil.intersects(0, 0, 10, 0, 4, 0, 20, 0));
    // collinear but apart, and lines that cross outside both segments
    assertNull(PathSegment.intersection(segment(0, 0, 10, 0), segment(11, 0, 20, 0)));
    assertFalse(GeometryUtil.intersects(0, 0, 10, 0, 11, 0, 20, 0));
    assertNull(PathSegment.intersection(segment(0, 0, 1, 1), segment(3, 0, 2, 1)));
    assertFalse(GeometryUtil.intersects(0, 0, 1, 1, 3, 0, 2, 1));
  }

  @Test
  void rectangles() {
    DoubleRect r = new DoubleRect(0, 0, 10, 10);
    // overlapping interiors intersect, a shared border does not
    assertTrue(DoubleRect.intersects(r, new DoubleRect(9, 9, 5, 5)));
    assertFalse(DoubleRect.intersects(r, new DoubleRect(10, 0, 5, 5)));
    assertFalse(r.intersects(new DoubleRect(11, 11, 1, 1)));
    // containment includes the border
    assertTrue(r.contains(new Point2D2(10, 5)));
    assertFalse(r.contains(new Point2D2(10.5, 5)));
    assertTrue(r.contains(new DoubleRect(0, 0, 10, 10)));
    assertTrue(r.contains(new DoubleRect(2, 2, 3, 3)));
    assertFalse(r.contains(new DoubleRect(8, 8, 3, 3)));
    assertFalse(DoubleRect.contains(0, 0, 10, 10, 10, 5, false));
    // a segment that passes through without an end point inside
    assertTrue(segment(-5, 5, 15, 5).intersects(r));
    assertFalse(segment(-5, 11, 15, 11).intersects(r));
    assertEquals(5.0, r.distanceTo(new DoubleRect(13, 14, 1, 1)), 1e-12);
  }

  @Test
  void pointToSegmentDistance() {
    // the foot of the perpendicular lies inside the segment
    assertEquals(3.0, GeometryUtil.distance(5, 3, 0, 0, 10, 0), 1e-12);
    // beyond an end the nearest point is that end
    assertEquals(5.0, GeometryUtil.distance(13, 4, 0, 0, 10, 0), 1e-12);
    // a segment of length 0 is a point
    assertEquals(5.0, GeometryUtil.distance(3, 4, 0, 0, 0, 0), 1e-12);
  }

  @Test
  void convexHull() {
    List points = new ArrayList(Arrays.asList(new Point2D2[] {
      new Point2D2(0, 0), new Point2D2(4, 0), new Point2D2(4, 4), new Point2D2(0, 4),
      new Point2D2(2, 2), new Point2D2(2, 0), new Point2D2(1, 3), new Point2D2(4, 4)}));
    List hull = GeometryUtil.convexHull(points);
    // inner points, points on a side and duplicates are left out; the order turns
    // consistently, starting at the leftmost, lowest point
    assertEquals(Arrays.asList(new Point2D2(0, 0), new Point2D2(4, 0), new Point2D2(4, 4),
        new Point2D2(0, 4)), hull);
    assertEquals(1, GeometryUtil.orientation(0, 0, 4, 0, 4, 4));
    assertTrue(GeometryUtil.isCollinear(new Point2D2(0, 0), new Point2D2(2, 2), new Point2D2(5, 5)));
  }

  @Test
  void orientedBox() {
    // a 4 x 2 box turned by a quarter: up points along +x
    Geometry box = new Geometry(0, 0, 4, 2, 1, 0);
    assertEquals(new Point2D2(1, 2), box.getCenter());
    assertEquals(new DoubleRect(0, 0, 2, 4), box.getBoundingBox());
    assertTrue(Geometry.overlaps(box, new Point2D2(1.5, 3.9), 0.0));
    assertFalse(Geometry.overlaps(box, new Point2D2(2.5, 1), 0.0));
    // a segment that runs 0.2 inside one side; the box shrunk by 0.5 misses it
    assertTrue(Geometry.overlaps(box, segment(-1, 0.2, 5, 0.2), 0.0));
    assertFalse(Geometry.overlaps(box, segment(-1, 0.2, 5, 0.2), -0.5));
  }

  @Test
  void angles() {
    assertEquals(Math.PI / 2, Vector2.angle(new Vector2(1, 0), new Vector2(0, 1)), 1e-12);
    assertEquals(3 * Math.PI / 2, Vector2.angle(new Vector2(0, 1), new Vector2(1, 0)), 1e-12);
    assertEquals(Math.PI / 2, GeometryUtil.normalizeAngle(450), 1e-12);
    assertEquals(3 * Math.PI / 2, GeometryUtil.normalizeAngle(-90), 1e-12);
  }

  @Test
  void segmentProfileTakesTheLargerOfTwoValuesBelowTheDefault() {
    SegmentProfile profile = new SegmentProfile(0);
    profile.reset(0, 10, -3);
    profile.insert(2, 4, -5);
    // the maximum of -3 and -5 on [2, 4]
    assertEquals(-3.0, profile.getValue(3), 1e-12);
  }
}
