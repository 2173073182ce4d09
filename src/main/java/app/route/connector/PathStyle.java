package app.route.connector;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The drawing style of a route: the markers at its two ends, taken from the route edge, and the
 * renderer of the route edge it was made for.
 */
class PathStyle {
  private final RouteEdge edge;
  private Collection startMarkers;
  private Collection endMarkers;

  PathStyle(RouteEdge edge) {
    this.edge = edge;
    update(edge);
  }

  /**
   * Takes over the current markers of the route edge.
   */
  void update(RouteEdge edge) {
    startMarkers = edge.getStartMarkers();
    endMarkers = edge.getEndMarkers();
  }

  /**
   * A new list of the markers at the start or at the end, empty when there are none.
   */
  Collection createMarkers(boolean start) {
    Collection markers = start ? startMarkers : endMarkers;
    return markers == null ? new ArrayList() : new ArrayList(markers);
  }

  RouteRenderer getRenderer() {
    return edge.getRenderer();
  }
}
