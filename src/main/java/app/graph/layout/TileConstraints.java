package app.graph.layout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import app.layout.AbstractGraphLayout;
import app.layout.FixableFlag;
import app.layout.PortCandidates;
import app.layout.Port;
import app.layout.PortCandidate;
import app.layout.PortConstraintKeys;

/**
 * Checks the ends of the edges against their port constraints, port
 * candidates and node ports.
 */
class TileConstraints {

  /** Tolerance within which two ports are treated as coincident. */
  private static final double TOLERANCE = 0.51;

  /**
   * Each map may be null when the layout has no data under that key; every reader checks for that.
   */
  private final app.graph.NodeMap groups;
  private final app.graph.NodeMap forwardTiles;
  private final app.graph.NodeMap forwardRules;
  private final app.graph.NodeMap backTiles;
  private final app.graph.NodeMap backRules;

  TileConstraints(AbstractGraphLayout layout) {
    this.groups = layout.getDataMap(PortCandidates.KEY);
    this.forwardTiles = layout.getDataMap(Port.SOURCE_KEY);
    this.forwardRules =
        layout.getDataMap(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
    this.backTiles = layout.getDataMap(Port.TARGET_KEY);
    this.backRules =
        layout.getDataMap(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
  }

  void propagate(AbstractGraphLayout base, AbstractLabelPlacer parent) {
    app.graph.EdgeCursor edges = base.edgeCursor();

    while (edges.ok()) {
      app.graph.Edge node = edges.edge();
      AbstractBundler behave = parent.getLabel(node);

      // Only edges that were affected from the start and have a positive minimum length are
      // checked.
      if (behave.isOriginallyAffected() &&
          !(behave.getMinLength() <= 0)) {
        app.geom.PointList points = base.getEdgePathWithEnds(node);
        boolean sourceOk = checkNeighbor(base, node, points, true),
            targetOk = checkNeighbor(base, node, points, false);

        if (!sourceOk || !targetOk) {
          // For self loops only the failing end segment is fixed, not the whole edge.
          if (behave.isSelfLoop()) {
            RouteSegment[] sides = parent.getCandidates(node);

            if (!sourceOk) {
              sides[0].markFixed();
            }

            if (!targetOk) {
              sides[sides.length - 1].markFixed();
            }
          } else {
            behave.setAffected(true);
          }
        }
      }

      edges.next();
    }
  }

  /**
   * Reports whether a matching option was found for the given edge end, or
   * whether the end has no valid option at all.
   */
  boolean hasValidOption(
      app.graph.Edge edge, AbstractGraphLayout base, app.geom.PointList pointlist,
      boolean forward) {
    PlacementResult result = computeOptions(edge, base, pointlist, forward);

    // True when a match was found, and also when the result is not ok.
    return result.isSatisfied() || !result.isOk();
  }

  /**
   * Matches the direction and location of one end against the end's own
   * candidates and then against the ports of its node.
   */
  private PlacementResult computeOptions(
      app.graph.Edge edge, AbstractGraphLayout base, app.geom.PointList pointlist,
      boolean forward) {
    app.geom.Point2D2 location = forward
        ? base.getSourcePoint(edge) : base.getTargetPoint(edge);
    app.geom.PathSegment segment = forward
        ? pointlist.get(0) : pointlist.get(pointlist.size() - 1);
    // The target end reverses its segment, so the direction is read the same way as at the source.
    int side = forward
        ? directionBetween(segment.getStart(), segment.getEnd())
        : directionBetween(segment.getEnd(), segment.getStart());
    Port found = null;
    Collection collection = collectCandidates(edge, forward, base);

    // Explicit candidates, if any, must match; if none does, the node ports are not consulted.
    if (collection != null && !collection.isEmpty()) {
      found = findMatch(side, collection, location);

      if (found == null) {
        return new PlacementResult(false, null);
      }
    }

    Collection group = getNeighbors(forward ? edge.getSource() : edge.getTarget());

    // Node ports are checked when no candidate matched or the match has no coordinates; a matching
    // node port replaces it.
    if (group != null && !group.isEmpty() &&
        (found == null || !found.isLocated())) {
      Port option = findMatch(side, group, location);

      if (option == null) {
        return new PlacementResult(false, null);
      }

      found = option;
    }

    // Found stays null when there were neither candidates nor node ports.
    return new PlacementResult(true, found);
  }

  /**
   * Reports whether the requested end is compatible under the current geometry.
   */
  private boolean checkNeighbor(
      AbstractGraphLayout base, app.graph.Edge edge, app.geom.PointList pointlist,
      boolean forward) {
    PlacementResult result = computeOptions(edge, base, pointlist, forward);

    // An unsatisfied but valid result still passes when the absolute end point touches the node
    // bounds.
    return PlacementResult.isValid(result) &&
        (result.isSatisfied() || fitsAt(edge, base, forward));
  }

  /**
   * Reports whether the absolute point of the requested end lies at the
   * bounds of its node.
   */
  static boolean fitsAt(
      app.graph.Edge edge, AbstractGraphLayout board, boolean beginning) {
    app.geom.DoubleRect rectangle =
        board.getNodeRect(beginning ? edge.getSource() : edge.getTarget());
    app.geom.Point2D2 located = beginning ? board.getAbsoluteSourcePoint(edge)
        : board.getAbsoluteTargetPoint(edge);

    return overlapsAt(rectangle, located);
  }

  /**
   * Reports whether the given point lies within the tolerance of the rectangle.
   */
  static boolean overlapsAt(app.geom.DoubleRect rectangle, app.geom.Point2D2 point) {
    // Tests a square 1.02 wide centred on the point, so points up to 0.51 outside the rectangle
    // still count.
    return app.geom.DoubleRect.intersects(rectangle, new app.geom.DoubleRect(point.getX() -
        TOLERANCE, point.getY() - TOLERANCE, 2 * TOLERANCE, 2 * TOLERANCE));
  }

  /**
   * Returns the explicit candidate collection that applies to the requested end.
   */
  private Collection collectCandidates(
      app.graph.Edge edge, boolean forward, AbstractGraphLayout base) {
    FixableFlag flag = getSideRule(edge, forward);

    // A port constraint takes precedence over the candidate list of the same end.
    if (forward) {
      if (flag != null)
        return wrapSingle(flag, base.getSourcePoint(edge));
      else return forwardTiles == null ? null : (Collection) forwardTiles.get(edge);
    }

    if (flag != null) return wrapSingle(flag, base.getTargetPoint(edge));
    else return backTiles == null ? null : (Collection) backTiles.get(edge);
  }

  /**
   * Returns the port constraint of the requested end, when present.
   */
  private FixableFlag getSideRule(app.graph.Edge edge, boolean forward) {
    if (forward) {
      return forwardRules == null ? null
          : (FixableFlag) forwardRules.get(edge);
    } else {
      return backRules == null ? null
          : (FixableFlag) backRules.get(edge);
    }
  }

  /**
   * Wraps the port built from one end constraint as a single candidate.
   */
  private static Collection wrapSingle(
      FixableFlag flag, app.geom.Point2D2 located) {
    ArrayList list = new ArrayList();

    list.add(makeTile(flag, located));

    return list;
  }

  /**
   * Builds the candidate port that should be evaluated for the requested end.
   */
  private static Port makeTile(
      FixableFlag flag, app.geom.Point2D2 located) {
    Port mode = Port.of(flag);

    if (flag.isFixed()) {
      mode = Port.of(located.getX(), located.getY(), mode.getSide());
    }

    return mode;
  }

  /**
   * Returns a copy of the ports registered for the node, or {@code null}.
   */
  private Collection getNeighbors(app.graph.Node2 node) {
    if (groups == null) {
      return null;
    }

    PortCandidates neighbors = (PortCandidates)
        groups.get(node);

    if (neighbors != null) {
      // A copy of the node's ports is returned.
      app.graph.ItemList ports = new app.graph.ItemList();
      for (Iterator it = neighbors.candidates(); it.hasNext();) {
        ports.add(it.next());
      }
      return ports;
    } else {
      return null;
    }
  }

  /**
   * Returns true when the provided point is compatible with the given port.
   */
  private static boolean matchesTile(
      app.geom.Point2D2 located, Port mode) {
    // Ports without coordinates match any location. The test is strict on each axis: an offset of
    // 0.51 fails.
    return
        !mode.isLocated() ||
        Math.abs(located.getX() - mode.getX()) < TOLERANCE &&
        Math.abs(located.getY() - mode.getY()) < TOLERANCE;
  }

  /**
   * Returns the side mask for the direction from the first to the second point.
   */
  private static int directionBetween(
      app.geom.Point2D2 location1, app.geom.Point2D2 location2) {
    // X is tested first, so (0,0) to (5,5) gives 4. Larger x gives 4, smaller x 8, larger y 2,
    // smaller y 1.
    if (location1.getX() + TOLERANCE < location2.getX()) {
      return 4;
    } else if (location1.getX() > location2.getX() + TOLERANCE) {
      return 8;
    } else if (location1.getY() + TOLERANCE < location2.getY()) {
      return 2;
    } else if (location1.getY() > location2.getY() + TOLERANCE) {
      return 1;
    } else {
      // Points within tolerance on both axes give 255, which matches every side.
      return 255;
    }
  }

  /**
   * Returns the first candidate that supports the requested side and coordinates.
   */
  private static Port findMatch(
      int side, Collection collection, app.geom.Point2D2 location) {
    Iterator iterator = collection.iterator();

    while (iterator.hasNext()) {
      Object next = iterator.next();
      Port candidate;

      // Accepts both PortCandidate wrappers and plain ports.
      if (next instanceof PortCandidate) {
        candidate = ((PortCandidate) next).getPort();
      } else {
        candidate = (Port) next;
      }

      // Masking with 0xf keeps only the four side bits; side 0 stands for any side. The first
      // match in iteration order wins.
      if ((candidate.getSide() == 0 || (candidate.getSide() & 0xf & side) != 0) &&
          matchesTile(location, candidate)) {
        return candidate;
      }
    }

    return null;
  }
}
