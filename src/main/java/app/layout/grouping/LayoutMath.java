package app.layout.grouping;

import java.util.HashSet;

import app.geom.Bounds;
import app.geom.Point2D2;
import app.geom.Vector2;
import app.graph.EdgeCursor;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.Keys;
import app.layout.core.LayoutFacade;

/**
 * Simple utility methods for geometry and layout computations.
 */
class LayoutMath {
  /**
   * The fallback vector when the points give no direction.
   */
  private static final Vector2 DEFAULT_OFFSET = new Vector2(0, -1);

  private LayoutMath() {
  }

  /**
   * Returns the vector of the given point, or a default one for the origin.
   */
  static Vector2 toOffset(final Point2D2 port) {
    // The origin has no direction. The comparison is exact, so tiny nonzero values still produce
    // their own vector.
    if (port.getX() == 0 && port.getY() == 0) {
      return DEFAULT_OFFSET;
    }
    return new Vector2(port);
  }

  /**
   * Determines a difference vector of the given points.
   */
  static Vector2 deltaOf(final Point2D2 source, final Point2D2 target) {
    // Equal points give no direction, so the fallback is used.
    if (source.getX() == target.getX() && source.getY() == target.getY()) {
      return DEFAULT_OFFSET;
    }
    return new Vector2(source, target);
  }

  /**
   * Returns the default spacing property from the given config.
   */
  static double spacingOf(final LayoutFacade instruction) {
    return instruction.getSpacing();
  }

  /**
   * Returns the length of the diagonal of the given node.
   * @param graph the actual graph
   * @param node the node whose dimension should be inquired
   */
  static double nodeRadius(final AbstractGraphLayout graph, final Node2 node) {
    final Bounds size = graph.getSize(node);
    final double w = size.getWidth();
    final double h = size.getHeight();
    // Example: a 30 by 40 node gives 50.
    return Math.sqrt(w * w + h * h);
  }

  /**
   * Returns the maximum diagonal length of the specified nodes.
   * @param graph the graph data
   * @param nc list of nodes under consideration
   */
  static double maxNodeRadius(final AbstractGraphLayout graph, 
      final NodeCollection nc) {
    // An empty collection gives 0.
    double d = 0;
    for (final NodeCursor nci = nc.nodes(); nci.ok(); nci.next()) {
      final double r = nodeRadius(graph, nci.node());
      if (r > d) {
        d = r;
      }
    }
    return d;
  }
  
  static Point2D2 centroidOf(final NodeCursor nc, final AbstractGraphLayout graph) {
    // Returns null for an empty cursor, which also avoids dividing by zero. The cursor is
    // consumed.
    if (!nc.ok()) {
      return null;
    }
    double sumX = 0;
    double sumY = 0;
    int cnt = 0;
    for (; nc.ok(); nc.next()) {
      final Point2D2 center = graph.getCenter(nc.node());
      sumX += center.getX();
      sumY += center.getY();
      cnt++;
    }
    return new Point2D2(sumX/cnt, sumY/cnt);
  }
  
  static double maxRouteSpacing(final LayoutFacade instruction, 
      final AbstractGraphLayout graph, final NodeCollection nc,
      final boolean selfContained) {
    // The result is never below the base spacing. Edges with no preferred length entry are
    // skipped.
    double spacing = instruction.getBaseSpacing();
    final NodeMap nDP = graph.getNodeMap(LayoutFacade.PREF_LENGTH_KEY);
    if (nDP != null) {
      HashSet s = null;
      // When selfContained is set, only edges whose other end is also in nc count. Such an edge is
      // seen from both of its ends.
      if (selfContained) {
        s = new HashSet(nc);
      }
      for (final NodeCursor nci = nc.nodes(); nci.ok(); nci.next()) {
        for (final EdgeCursor eci = nci.node().edges(); eci
            .ok(); eci.next()) {
          if (nDP.get(eci.edge()) != null) {
            if (!selfContained || s.contains(eci.edge().opposite(nci.node()))) {
              spacing = Math.max(spacing, nDP.getDouble(eci.edge()));
            }
          }
        }
      }
    }
    return spacing;
  }

  /**
   * Returns the ordering data for layouters that need that kind of data.
   * @param g layout that possibly should introduce an additional ordering
   */
  static NodeMap getOrderMap(final AbstractGroupLayouter g) {
    // Group order applies only with two or more groups. Otherwise the type order is used, or null
    // when there is no type map.
    if (g.groups.size() > 1) {
      return GroupIndexComparator.buildGroupIndex(g);
    }
    // otherwise use the node type map, if present
    final NodeMap types = g.graph.getNodeMap(Keys.NODE_TYPE_KEY);
    return types == null ? null : NodeTypeGroupComparator
        .buildTypeIndex(g.graph, types);
  }

  /**
   * The centres the members of the layouter have now, by member.
   */
  static NodeMap referenceMap(final AbstractGroupLayouter g) {
    final app.graph.IntMap refs = app.util.Maps.createIntMap();
    for (final NodeCursor nci = g.nodes.nodes(); nci.ok(); nci.next()) {
      refs.set(nci.node(), g.graph.getCenter(nci.node()));
    }
    return refs;
  }

}
