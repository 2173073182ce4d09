/*
 * Handles each reported pair of overlapping objects. It either forces a route segment through the
 * placer, marks an edge affected, or links a route info to the object it overlaps. Two segments
 * are judged against each other. A segment paired with another bounds provider is tested against
 * order arrays, route infos and segment refs using its edge's label settings. Pairs without a
 * segment only attach route infos. Every attached route info is added to the list that getTiles
 * returns.
 */
package app.graph.layout;

import java.util.ArrayList;

/**
 * Listener for pairs of overlapping items: it forces segments whose
 * conflicts the edge settings do not allow, and collects the route infos it
 * attaches to their partners.
 */
class TileListener implements app.geom.Listener {

  private final AbstractLabelPlacer placer;
  /**
   * Route infos in attach order; one that overlaps several objects is added once per pair.
   */
  private final ArrayList tiles;

  TileListener(
      AbstractLabelPlacer parent) {
    this.placer = parent;
    this.tiles = new ArrayList();
  }

  ArrayList getTiles() {
    return tiles;
  }

  public void onPair(Object o1, Object o2) {
    RouteSegment first = null,
      other = null;

    app.geom.BoundsProvider second = null;

    // Normalises argument order: first is always the segment; the partner goes to other if it is a
    // segment, else to second.
    if (o1 instanceof RouteSegment) {
      first = (RouteSegment) o1;

      if (o2 instanceof RouteSegment) {
        other = (RouteSegment) o2;
      } else {
        second = (app.geom.BoundsProvider) o2;
      }
    } else if (o2 instanceof RouteSegment) {
      first = (RouteSegment) o2;
      second = (app.geom.BoundsProvider) o1;
    }

    if (first != null && other != null) {
      if (AbstractLabelPlacer.isLockedFor(placer, first) ||
          AbstractLabelPlacer.isLockedFor(placer, other)) {
        return;
      }

      // At least one of the two segments must be an end segment.
      if (!first.isEndSide() && !other.isEndSide()) {
        return;
      }

      // Two segments of one edge are never forced. They only mark the edge affected when its
      // coefficient ratio is positive and the segments can merge.
      if (first.getEdge() == other.getEdge()) {
        AbstractBundler behave =
            placer.getLabel(first.getEdge());

        if (behave.getCoefficientRatio() > 0 && canMerge(first, other)) {
          behave.setAffected(true);

          return;
        } else {
          return;
        }
      }

      if (!AbstractLabelPlacer.conflictsBetween(placer, first, other)) {
        return;
      }

      // For conflicting edges, other is forced when it is an end segment and either first is not
      // one or first's edge has more candidates. Otherwise first is forced. Example: 5 against 3
      // candidates forces other, 3 against 3 forces first.
      if (other.isEndSide() &&
          (!first.isEndSide() ||
              placer.getCandidates(first.getEdge()).length >
                  placer.getCandidates(other.getEdge()).length)) {
        AbstractLabelPlacer.forceSegmentFor(placer, other);

        return;
      }

      AbstractLabelPlacer.forceSegmentFor(placer, first);

      return;
    }

    if (first != null && second != null) {
      // Only unlocked end segments are tested against non-segment partners.
      if (!first.isEndSide() || AbstractLabelPlacer.isLockedFor(placer, first)) {
        return;
      }

      AbstractBundler behave = placer.getLabel(first.getEdge());

      if (second instanceof OrderArray) {
        OrderArray side = (OrderArray) second;
        app.graph.Edge edge = first.getEdge();

        if (OrderArray.isValid(side)) {
          boolean hasBundleSize = behave.getMinBundleSize() > 0;
          app.geom.DoubleRect box = side.getBox();
          boolean atSource = edge.getSource() == OrderArray.nodeOf(side),
              atTarget = edge.getTarget() == OrderArray.nodeOf(side);

          // A self-loop at the array's node is forced only with a positive min bundle size and a
          // compatible segment.
          if (atSource && atTarget) {
            if (hasBundleSize && isCompatible(first, side, false)) {
              AbstractLabelPlacer.forceSegmentFor(placer, first);

              return;
            } else {
              return;
            }
          }

          if (atSource || atTarget) {
            if (hasBundleSize) {
              app.graph.Node2 node = atSource ? edge.getTarget() : edge.getSource();

              // If the far node does not fit the box, compatibility decides. Otherwise the segment
              // is forced only when auto-compatible and not inside the box.
              if (!AbstractLabelPlacer.fitsBoundsFor(placer, node, box)) {
                if (isCompatible(first, side, false)) {
                  AbstractLabelPlacer.forceSegmentFor(placer, first);

                  return;
                } else {
                  return;
                }
              }

              if (behave.isAutoCompatible() &&
                  !AbstractLabelPlacer.insideFor(placer, box, first)) {
                AbstractLabelPlacer.forceSegmentFor(placer, first);

                return;
              } else {
                return;
              }
            } else {
              return;
            }
          }

          // Count 0 forces a segment outside the box when the bundle size is positive. Count 2
          // forces on compatibility. Any other count forces nothing.
          int c = AbstractLabelPlacer.countOutsideFor(placer, edge, box);

          if (c == 0) {
            if (hasBundleSize && !AbstractLabelPlacer.insideFor(placer, box, first)) {
              AbstractLabelPlacer.forceSegmentFor(placer, first);

              return;
            } else {
              return;
            }
          }

          if (c == 2 &&
              (hasBundleSize && isCompatible(first, side, false) ||
                  behave.getStepSize() > 0 && isCompatible(first, side, true))) {
            AbstractLabelPlacer.forceSegmentFor(placer, first);

            return;
          } else {
            return;
          }
        }

        // An order array that is not valid uses max iterations with the plain test, or
        // compatibility min with the box test.
        if ((behave.getMaxIterations() > 0 && isCompatible(first, side, false)) ||
            (behave.getCompatibilityMin() > 0 && isCompatible(first, side, true))) {
          AbstractLabelPlacer.forceSegmentFor(placer, first);

          return;
        } else {
          return;
        }

      }

      if (second instanceof RouteInfo) {
        // A route info is kept and linked to the segment only when the label's cycles are
        // positive.
        if (behave.getCycles() > 0) {
          tiles.add(second);
          ((RouteInfo) second).attach(first);

          return;
        } else {
          return;
        }
      }

      if (second instanceof SegmentRef &&
          behave.getMaxCycles() > 0 && matchesPattern(first, (SegmentRef) second)) {
        AbstractLabelPlacer.forceSegmentFor(placer, first);

        return;
      } else {
        return;
      }
    }

    if (o1 instanceof RouteInfo) {
      tiles.add(o1);
      ((RouteInfo) o1).attach((app.geom.BoundsProvider) o2);
    }

    if (o2 instanceof RouteInfo) {
      tiles.add(o2);
      ((RouteInfo) o2).attach((app.geom.BoundsProvider) o1);
    }
  }

  /**
   * Indexes differing by at most one count as neighbours, e.g. 4 and 5 but not 4 and 6.
   */
  private boolean isNear(RouteSegment other, RouteSegment subpath) {
    return Math.abs(
        RouteSegment.indexOf(other) - RouteSegment.indexOf(subpath)) <= 1;
  }

  /**
   * Neighbours never merge. Others merge only when they intersect at a point the placer judges not
   * near any of the four endpoints.
   */
  private boolean canMerge(RouteSegment subpath1, RouteSegment subpath2) {
    if (isNear(subpath1, subpath2)) {
      return false;
    } else {
      app.geom.PathSegment segment1 = RouteSegment.segmentOf(subpath1),
          segment2 = RouteSegment.segmentOf(subpath2);
      app.geom.Point2D2 vertex = app.geom.PathSegment.intersection(segment1, segment2);

      if (vertex != null) {
        if (AbstractLabelPlacer.isNearbyFor(placer, vertex, segment1.getStart()) ||
            AbstractLabelPlacer.isNearbyFor(placer, vertex, segment1.getEnd()) ||
            AbstractLabelPlacer.isNearbyFor(placer, vertex, segment2.getStart()) ||
            AbstractLabelPlacer.isNearbyFor(placer, vertex, segment2.getEnd())) {
          return false;
        } else {
          return true;
        }
      } else {
        return false;
      }
    }
  }

  private boolean isCompatible(
      RouteSegment subpath, OrderArray spot, boolean box) {
    app.graph.Edge edge = subpath.getEdge();
    app.graph.Node2 node = spot.getNode();
    app.geom.PathSegment seg = subpath.getPath();

    // The first segment at the edge's source, or the last at its target, is judged only by the
    // placer's blocking and clearance checks for that end.
    if (AbstractLabelPlacer.isFirstFor(placer, subpath) &&
        node == edge.getSource()) {
      if (AbstractLabelPlacer.getPlacer(placer).isBlockedAt(edge, seg, true) ||
          !AbstractLabelPlacer.getPlacer(placer).isClear(edge, true)) {
        return false;
      } else {
        return true;
      }
    }

    if (AbstractLabelPlacer.isLastFor(placer, subpath) &&
        node == edge.getTarget()) {
      if (AbstractLabelPlacer.getPlacer(placer).isBlockedAt(edge, seg, false) ||
          !AbstractLabelPlacer.getPlacer(placer).isClear(edge, false)) {
        return false;
      } else {
        return true;
      }
    }

    // Otherwise the segment must pass through the box. With box set, containing the spot's point
    // also counts, except with label state 2 at an end node.
    if (seg.intersects(spot.getBox())) {
      return true;
    }

    if (box && seg.contains(spot.getPoint())) {
      if (placer.getLabelState(edge) == 2 &&
          (node == edge.getSource() || node == edge.getTarget())) {
        return false;
      } else {
        return true;
      }
    }

    return false;
  }

  /**
   * Matches when the ref's point lies within the placer's tolerance of the segment path.
   */
  private boolean matchesPattern(
      RouteSegment subpath, SegmentRef array) {
    return app.geom.Geometry.isNearSegment(array.getPoint(), subpath.getPath(),
        placer.tolerance);
  }
}
