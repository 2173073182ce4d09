/*
 * Finds straight bus tracks for a set of nodes. route first widens the nodes' joint bounds into a
 * search area, because nodeBounds and searchArea feed every later step. It then gathers rectangles
 * in the horizontal and vertical direction through BusSegmentSorter and turns each into a
 * center-line RouteSegment. assignTracks attaches the candidates to the layout, costs each one by
 * its capped distances to every node, and keeps up to maxPerSide well-spaced tracks per direction.
 * Subclasses supply the anchor, gap, size hints and whether routes are adjusted, while routeBuses
 * is a separate path that turns already collected PathSegments straight into attached edges.
 */
package app.graph.layout;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import app.graph.Consumer;
import app.graph.IntMap;
import app.graph.ItemList;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.geom.PathSegment;
import app.geom.Point2D2;
import app.layout.AbstractGraphLayout;
import app.layout.NodeLayout;
import app.layout.BusRouteGeometry;

/**
 * Common functionality used by the classes that actually do the bus routing.
 */
abstract class BusRouterBase {
  private static final byte SIDE_ANY = 0;
  private static final byte SIDE_EAST = 1;
  private static final byte SIDE_SOUTH = 2;
  private static final byte SIDE_WEST = 3;
  private static final byte SIDE_NORTH = 4;
  private static final double BEND_RATIO = 0.4D;
  private boolean flagSet;
  /**
   * Minimum length (routeBuses) or span (selectCandidates) that a track after the first in a
   * direction needs in order to be taken.
   */
  private double bendThreshold;
  /**
   * Per-direction cap. At 0, the field's default, routeBuses still keeps one segment per
   * direction, and assignTracks accepts none and falls back to the first selected candidate.
   */
  private int maxPerSide;
  private boolean enabled;
  /**
   * Set by computeSearchArea to the node bounds grown by a margin on every side. It bounds segment
   * collection, places the fallback segment and scales the cost caps.
   */
  private Rectangle2D searchArea;
  /**
   * Joint bounds of the routed nodes; a route whose rectangle misses them is built with the
   * outside flag set to true.
   */
  private Rectangle2D nodeBounds;
  
  protected BusRouterBase() {
    flagSet = false;
    enabled = true;
  }
  
  abstract Point2D2 getAnchor();
  
  abstract boolean isFlagSet();
  
  abstract double getGap();
  
  abstract double getWidthHint();
  
  abstract double getHeightHint();
  
  boolean isEnabled() {
    return enabled;
  }
  
  void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
  
  int getMaxPerSide() {
    return maxPerSide;
  }
  
  void setMaxPerSide(int maxPerSide) {
    this.maxPerSide = maxPerSide;
  }
  
  double getBendThreshold() {
    return bendThreshold;
  }
  
  void setBendThreshold(double bendThreshold) {
    this.bendThreshold = bendThreshold;
  }
  
  List route(AbstractGraphLayout layout, NodeCursor nodes) {
    this.computeSearchArea(layout, nodes);
    boolean[] horizontal = {true, false};
    List[] segments = {new ItemList(), new ItemList()};
    this.collectSegments(layout, horizontal[0], segments[0]);
    this.collectSegments(layout, horizontal[1], segments[1]);
    List[] routes = {new ItemList(), new ItemList()};
    this.collectNodeRoutes(segments[0], routes[0], horizontal[0], this.isFlagSet());
    this.collectNodeRoutes(segments[1], routes[1], horizontal[1], this.isFlagSet());
    // With adjustment, every route of a direction may come back null. Both lists are then rebuilt
    // with plain center lines, so the two directions use the same mode.
    if (containsEmpty(routes) && this.isFlagSet()) {
      // retry without adjusting the routes
      routes[0].clear();
      routes[1].clear();
      this.collectNodeRoutes(segments[0], routes[0], horizontal[0], false);
      this.collectNodeRoutes(segments[1], routes[1], horizontal[1], false);
    }

    if (containsEmpty(routes)) {
      // fall back to a short horizontal segment through the center of the search area
      RouteSegment centerSegment = new RouteSegment(this.searchArea.getCenterX() - 10.0D,
              this.searchArea.getCenterY(), this.searchArea.getCenterX() + 10.0D,
              this.searchArea.getCenterY());
      // The fallback goes into the horizontal list only, and its rectangle is the whole search
      // area. Example: a search area centered at (100, 50) yields the segment from (90, 50) to
      // (110, 50).
      routes[0].add(new BusRouteEdge(centerSegment, true, this.searchArea));
    }

    return this.assignTracks(layout, routes, nodes);
  }
  
  /**
   * segments must hold the horizontal list at index 0 and the vertical one at 1, and each list is
   * sorted in place. The first segment of a direction is always taken; the walk stops at the first
   * later one shorter than bendThreshold, or once maxPerSide are taken.
   */
  List routeBuses(AbstractGraphLayout layout, List[] segments) {
    List result = new ArrayList(2 * this.maxPerSide);
    boolean[] horizontal = {true, false};

    for (int i = 0; i < horizontal.length; i++) {
      if (!segments[i].isEmpty()) {
        Collections.sort(segments[i], new BusOrderComparator(this));
        int count = 0;
        Iterator it = segments[i].iterator();

        while (it.hasNext()) {
          PathSegment segment = (PathSegment) it.next();
          if (count > 0 && (segment.getLength() < this.bendThreshold || count >= this.maxPerSide)) {
            break;
          }

          Point2D2 start = segment.getStart();
          Point2D2 end = segment.getEnd();
          BusRouteEdge edge = new BusRouteEdge(new RouteSegment(start.getX(), start.getY(),
                  end.getX(), end.getY()));
          edge.attach(layout);
          result.add(edge);
          count++;
        }
      }
    }

    return result;
  }
  
  private void computeSearchArea(AbstractGraphLayout layout, NodeCursor nodes) {
    this.nodeBounds = BusRouteGeometry.computeBounds(layout, nodes);
    // The hints are truncated to int before the larger one is chosen. Example: width hint 30.9,
    // height hint 20, gap 10 and the flag set give a margin of 40, so bounds (0, 0, 100, 50)
    // become (-40, -40, 180, 130). Without the flag the margin is 60.
    int size = Math.max((int) this.getWidthHint(), (int) this.getHeightHint());
    double margin = this.isFlagSet() ? size + this.getGap() : 2 * size;
    this.searchArea = new Rectangle2D.Double(this.nodeBounds.getX() - margin,
            this.nodeBounds.getY() - margin, this.nodeBounds.getWidth() + 2.0D * margin,
            this.nodeBounds.getHeight() + 2.0D * margin);
  }
  
  private void collectSegments(AbstractGraphLayout layout, boolean horizontal, List target) {
    // BusSegmentSorter fills target through a SegmentCollector for one direction, given the search
    // area and the layout's full node and edge cursors.
    BusSegmentSorter.sortSegments(new SegmentCollector(this, target), layout, horizontal, this.searchArea,
            layout.getNodeCursor(), layout.getEdgeCursor());
  }
  
  /**
   * Rectangles whose adjusted route fails yield null and are dropped, so target can end up empty
   * even when rectangles exist.
   */
  private void collectNodeRoutes(Collection rectangles, List target, boolean horizontal, boolean adjust) {
    for (Rectangle2D rectangle : (Collection<Rectangle2D>) rectangles) {
      RouteSegment segment = computeRoute(rectangle, (byte) 0, horizontal, adjust,
              this.getAnchor(), this.getGap());
      if (segment == null) {
        continue;
      }
      boolean outside = !this.nodeBounds.intersects(rectangle);
      target.add(new BusRouteEdge(segment, outside, rectangle));
    }
  }
  
  /**
   * Each direction contributes its accepted candidates, or its best-ranked one when none pass. The
   * nodes of all other candidates are removed from the layout.
   */
  private List assignTracks(AbstractGraphLayout layout, List[] routes, NodeCursor nodes) {
    IntMap costs = layout.createIntMap();
    ArrayList result = new ArrayList(2 * this.maxPerSide);

    for (int i = 0; i < routes.length; i++) {
      List candidates = routes[i];
      if (candidates.size() != 0) {
        ArrayList selected = this.selectCandidates(candidates);
        this.placeCandidates(layout, selected, nodes, costs);
        int accepted = 0;

        for (int j = 0; j < selected.size(); j++) {
          BusRouteEdge edge = (BusRouteEdge) selected.get(j);

          // isSeparated checks against every edge accepted so far, including those from the other
          // direction. A rejected candidate's node is removed from the layout unless it is kept as
          // the fallback.
          if (accepted < this.maxPerSide && this.isSeparated(result, edge)) {
            result.add(edge);
            accepted++;
          } else if (j > 0) {
            layout.removeNode(edge.getNode());
          }
        }

        // With nothing accepted, the best-ranked candidate is kept even if it lies too close to
        // another track. Otherwise, if isSeparated rejected it, its node is removed here, since
        // the j > 0 guard above spared it.
        if (accepted == 0) {
          result.add(selected.get(0));
        } else if (!result.contains(selected.get(0))) {
          layout.removeNode(((BusRouteEdge) selected.get(0)).getNode());
        }
      }
    }

    // The comparator reads the costs map, so the map is disposed only after the sort.
    Collections.sort(result, this.comparatorFor(costs));
    layout.disposeIntMap(costs);
    return result;
  }
  
  /**
   * Sorts candidates in place by BusNodeOrderComparator and keeps the leading run whose span
   * exceeds bendThreshold; the first candidate is kept regardless. Example: with threshold 50,
   * spans 80, 60, 40, 90 keep the first two, because the walk stops at 40.
   */
  private ArrayList selectCandidates(List candidates) {
    Collections.sort(candidates, new BusNodeOrderComparator(this));
    ArrayList selected = new ArrayList(candidates.size());

    for (BusRouteEdge edge : (List<BusRouteEdge>) candidates) {
      // The negated test also stops on a NaN span.
      if (!(edge.getSpan() > this.bendThreshold) && !selected.isEmpty()) {
        break;
      }
      selected.add(edge);
    }

    return selected;
  }
  
  private void placeCandidates(AbstractGraphLayout layout, List candidates,
                               NodeCursor nodes, IntMap costs) {
    if (candidates.isEmpty()) {
      return;
    }

    // Node rectangles are read once up front rather than again for each candidate.
    IntMap boundsMap = layout.createIntMap();
    nodes.toFirst();
    while (nodes.valid()) {
      boundsMap.put(nodes.current(), toRectangle(layout.getNodeBounds(nodes.current())));
      nodes.next();
    }

    // distances per node are capped at a fraction of the search area
    double maxDx = 0.4D * this.searchArea.getWidth();
    double maxDy = 0.4D * this.searchArea.getHeight();

    // A candidate's cost sums, over all nodes, the gap between its bounds and the node's bounds
    // along x plus along y, each capped. Example: a search area 200 wide caps x gaps at 80, so a
    // node 90 away horizontally that overlaps vertically adds 80.
    for (BusRouteEdge edge : (List<BusRouteEdge>) candidates) {
      edge.attach(layout);
      double cost = 0.0D;
      nodes.toFirst();

      while (nodes.valid()) {
        Rectangle2D bounds = (Rectangle2D) boundsMap.get(nodes.current());
        cost = cost + Math.min(Math.abs(overlap(edge.getBounds(), bounds, true)), maxDx)
                + Math.min(Math.abs(overlap(edge.getBounds(), bounds, false)), maxDy);
        nodes.next();
      }

      // Rounds half up to a whole number, so 12.5 is stored as 13.
      costs.putDouble(edge.getNode(), Math.floor(cost + 0.5D));
    }

    layout.disposeIntMap(boundsMap);
    // The caller walks candidates in this order, so cheaper ones get the first chance at a track.
    Collections.sort(candidates, this.comparatorFor(costs));
  }
  
  /**
   * A candidate clashes with an accepted edge that has the same isInside value and whose coord
   * lies strictly within twice the height hint, whatever the direction. Example: with height hint
   * 15 and an accepted coord of 100, a candidate at 125 is rejected and one at 130 passes.
   */
  private boolean isSeparated(Collection accepted, BusRouteEdge candidate) {
    for (BusRouteEdge other : (Collection<BusRouteEdge>) accepted) {
      if (other.isInside() == candidate.isInside()
              && other.getCoord() - 2.0D * this.getHeightHint() < candidate.getCoord()
              && candidate.getCoord() < other.getCoord() + 2.0D * this.getHeightHint()) {
        return false;
      }
    }
    return true;
  }
  
  private Comparator comparatorFor(IntMap costs) {
    return new EdgeDistanceComparator(this, costs);
  }
  
  /**
   * Each rectangle becomes a new layout node with its size and position and is handed to the
   * consumer under the debug key, tagged bbRectangle.
   */
  private void debugBusRectangles(AbstractGraphLayout layout, List[] rectangles) {
    Consumer acceptor = (Consumer) layout.getDataProvider("y.layout.router.BusRouter.DEBUG_INFO_DPKEY");

    for (int i = 0; i < rectangles.length; i++) {
      Iterator it = rectangles[i].iterator();
      while (it.hasNext()) {
        Rectangle2D rectangle = (Rectangle2D) it.next();
        Node2 node = layout.createNode();
        layout.setSize(node, rectangle.getWidth(), rectangle.getHeight());
        layout.setLocationXY(node, rectangle.getX(), rectangle.getY());
        acceptor.accept(node, "bbRectangle");
      }
    }
  }
  
  private static double overlap(RouteSegment first, RouteSegment second, boolean horizontal) {
    // The endpoints are ordered first, since a segment may run in either direction.
    double from = horizontal ? first.getX1() : first.getY1();
    double to = horizontal ? first.getX2() : first.getY2();
    double min = Math.min(from, to);
    double max = Math.max(from, to);
    double otherFrom = horizontal ? second.getX1() : second.getY1();
    double otherTo = horizontal ? second.getX2() : second.getY2();
    return gapBetween(min, max, Math.min(otherFrom, otherTo), Math.max(otherFrom, otherTo));
  }
  
  private static double overlap(Rectangle2D first, Rectangle2D second, boolean horizontal) {
    double min = horizontal ? first.getX() : first.getY();
    double max = horizontal ? first.getX() + first.getWidth() : first.getY()
            + first.getHeight();
    double otherMin = horizontal ? second.getX() : second.getY();
    double otherMax = horizontal ? second.getX() + second.getWidth() : second.getY()
            + second.getHeight();
    return gapBetween(min, max, otherMin, otherMax);
  }
  
  /**
   * Signed distance between two intervals: negative when the other lies wholly before, positive
   * when wholly after, zero on touch or overlap. Example: [0, 10] against [15, 20] gives 5, and
   * against [-8, -3] gives -3.
   */
  private static double gapBetween(double min, double max, double otherMin, double otherMax) {
    return otherMax < min ? otherMax - min : (max < otherMin ? otherMin - max : 0.0D);
  }
  
  /**
   * Builds an axis-parallel segment in the rectangle, snapping values to whole numbers inward
   * (ceil at minimum edges, floor at maximum ones). Side 0 follows horizontal, while sides 1 to 4
   * fix the orientation. Example: x from 10.3 to 50.7, y from 0 to 20, side 0, horizontal gives
   * (11, 10) to (50, 10).
   */
  static RouteSegment computeRoute(Rectangle2D rectangle, byte side,
                                   boolean horizontal, boolean adjust, Point2D2 anchor, double gap) {
    double coord;
    boolean segmentHorizontal;

    // side 0 uses the center line, 1 to 4 the east, south, west and north border
    switch (side) {
      case 0:
        segmentHorizontal = horizontal;
        coord = horizontal ? Math.ceil(rectangle.getCenterY()) : Math.ceil(rectangle.getCenterX());
        break;
      case 1:
        coord = Math.floor(rectangle.getMaxX());
        segmentHorizontal = false;
        break;
      case 2:
        coord = Math.floor(rectangle.getMaxY());
        segmentHorizontal = true;
        break;
      case 3:
        coord = Math.ceil(rectangle.getMinX());
        segmentHorizontal = false;
        break;
      case 4:
        coord = Math.ceil(rectangle.getMinY());
        segmentHorizontal = true;
        break;
      default:
        return null;
    }

    double start = segmentHorizontal ? Math.ceil(rectangle.getMinX()) : Math.ceil(rectangle.getMinY());
    double end = segmentHorizontal ? Math.floor(rectangle.getMaxX()) : Math.floor(rectangle.getMaxY());

    if (adjust) {
      // The anchor coordinate along the segment is truncated to int. BendAdjuster receives the
      // rectangle's cross extent, and any NaN or reversed ends reject the route.
      int anchorCoord = (int) (segmentHorizontal ? anchor.getX() : anchor.getY());
      coord = BendAdjuster.adjust(coord, anchorCoord, gap,
              segmentHorizontal ? rectangle.getMinY() : rectangle.getMinX(),
              segmentHorizontal ? rectangle.getMaxY() : rectangle.getMaxX());
      start = BendAdjuster.adjustEnd(start, anchorCoord, gap, true);
      end = BendAdjuster.adjustEnd(end, anchorCoord, gap, false);

      if (Double.isNaN(coord) || Double.isNaN(start) || Double.isNaN(end) || end < start) {
        return null;
      }
    }

    return segmentHorizontal ? new RouteSegment(start, coord, end, coord) : new RouteSegment(coord, start, coord, end);
  }
  
  static Rectangle2D toRectangle(NodeLayout bounds) {
    return new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
  }
  
  /**
   * A null array counts as empty, but an empty array does not.
   */
  static boolean containsEmpty(Collection[] collections) {
    if (collections == null) {
      return true;
    }
    for (int i = 0; i < collections.length; i++) {
      if (collections[i].isEmpty()) {
        return true;
      }
    }
    return false;
  }
  
  static boolean isEnabledOf(BusRouterBase router) {
    return router.enabled;
  }
  
  /**
   * Returns the private field, not the abstract isFlagSet that the routing consults.
   */
  static boolean hasFlag(BusRouterBase router) {
    return router.flagSet;
  }
}
