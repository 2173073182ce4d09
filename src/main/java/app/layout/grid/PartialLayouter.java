/*
 * Runs the delegate layout, then revisits edges that have rendezvous information and snaps their
 * source or target end onto the absolute port point. An end is moved only if that side has
 * recorded bends and the first or last path segment meets the node from outside. A horizontal
 * segment needs the port above or below the node within its width; a vertical one needs it left or
 * right of the node within its height. The adjusted bend list is then written back to each edge.
 */
package app.layout.grid;

import app.layout.AbstractGraphLayout;
import app.layout.DelegatingLayoutStage;
import app.layout.Keys;
import app.graph.ItemList;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.NodeMap;
import app.geom.DoubleRect;
import app.geom.PathSegment;
import app.geom.Point2D2;
import app.geom.PointList;

/**
 * This stage moves the end points of edges connected to rendezvous points
 * onto their absolute port positions where the end segment hits the node side.
 *
 */
class PartialLayouter extends DelegatingLayoutStage {

  PartialLayouter(Keys delegate, NodeMap partialInfo) {
    super(delegate);
    this.partialInfo = partialInfo;
  }

  public boolean canLayout(AbstractGraphLayout graph) {
    return canLayoutDelegate(graph);
  }

  public void doLayout(AbstractGraphLayout graph) {
    boolean resolveInline = Config.debugMode;
    // The delegate must finish first, since the checks below read the paths and port points it
    // produced.
    doLayoutDelegate(graph);

    for (EdgeCursor ec = graph.edges(); ec.valid(); ec.next()) {
      final Edge edge = ec.edge();
      final PathPair pathPair = (PathPair) this.partialInfo.get(edge);
      // Edges without rendezvous information keep the path the delegate gave them.
      if (pathPair == null) continue;

      final PointList mp = graph.getEdgePathWithEnds(edge);
      final ItemList bp = graph.getEdgeBends(edge);

      if (pathPair.sourceBends != null) {
        // The first segment of the path including its ends decides for the source side, and the
        // last one for the target side.
        final PathSegment seg = mp.segment(0);
        if ((seg.isHorizontal() && isHorizontalHit(graph, edge, true))
                || (seg.isVertical() && isVerticalHit(graph, edge, true))) {
          bp.setSourcePoint(graph.getAbsoluteSourcePoint(edge));
        }
      }
      if (pathPair.targetBends != null) {
        final PathSegment seg = mp.segment(mp.size() - 1);
        if ((seg.isHorizontal() && isHorizontalHit(graph, edge, false))
                || (seg.isVertical() && isVerticalHit(graph, edge, false))) {
          bp.setTargetPoint(graph.getAbsoluteTargetPoint(edge));
        }
      }

      graph.setEdgeBendsFrom(edge, bp);
      if (resolveInline) {
        break;
      }
    }

  }

  /**
   * True when the port lies within the node's x span and on or beyond its top or bottom side; for
   * example, node (0, 0, 40, 20) and port (10, -5) give true.
   */
  private static boolean isHorizontalHit(AbstractGraphLayout graph, Edge edge, boolean source) {
    final DoubleRect nr = graph.getNodeRect(source ? edge.getSourceNode() : edge.getTargetNode());
    final Point2D2 pt = source ? graph.getAbsoluteSourcePoint(edge) : graph.getAbsoluteTargetPoint(edge);
    return pt.x >= nr.x && pt.x <= nr.x + nr.getWidth() && (pt.y <= nr.y || pt.y >= nr.y + nr.getHeight());
  }

  /**
   * True when the port lies within the node's y span and on or beyond its left or right side.
   */
  private static boolean isVerticalHit(AbstractGraphLayout graph, Edge edge, boolean source) {
    final DoubleRect nr = graph.getNodeRect(source ? edge.getSourceNode() : edge.getTargetNode());
    final Point2D2 pt = source ? graph.getAbsoluteSourcePoint(edge) : graph.getAbsoluteTargetPoint(edge);
    return pt.y >= nr.y && pt.y <= nr.y + nr.getHeight() && (pt.x >= nr.x + nr.getWidth() || pt.x <= nr.x);
  }

  // provides information about rendezvous points
  private final NodeMap partialInfo;
}
