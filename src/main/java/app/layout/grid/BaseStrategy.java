package app.layout.grid;

import app.geom.PointList;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.Keys;

/**
 * A routing callback that chooses the callback doing the work when the route state is ready and
 * hands every later call to it.
 */
abstract class BaseStrategy extends RoutingWrapper {
  private RoutingCallback delegate;

  protected abstract RoutingCallback createLayouter(AbstractGraphLayout graph, RouteSpec spec);

  public void onRouteReady(RouteSpec spec) {
    delegate = createLayouter(spec.getContext(), spec);
    delegate.onRouteReady(spec);
  }

  public void onRouteReadyWithMap(RouteSpec spec, NodeMap map) {
    delegate.onRouteReadyWithMap(spec, map);
  }

  public Keys getSink() {
    return delegate == null ? null : delegate.getSink();
  }

  RoutingCallback getDelegate() {
    return delegate;
  }

  /**
   * True when no edge that the map marks has a bend.
   */
  static boolean isStraight(AbstractGraphLayout graph, NodeMap edges) {
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      if (edges.getBool(ec.edge()) && graph.getEdgeLayout(ec.edge()).getBendCount() > 0) {
        return false;
      }
    }
    return true;
  }

  /**
   * True when every segment of the edges that the map marks is horizontal or vertical.
   */
  static boolean isOrthogonal(AbstractGraphLayout graph, NodeMap edges) {
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      PointList path = graph.getEdgePathWithEnds(edge);
      for (int i = 0; edges.getBool(edge) && i < path.segmentCount(); i++) {
        if (path.getSegment(i).getLength() > 0 && !EdgeRouter2.isAlignedSegment(path.getSegment(i))) {
          return false;
        }
      }
    }
    return true;
  }
}
