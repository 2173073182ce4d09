/*
 * Keeps one RouteMark per edge in a hash map; get answers null for an edge never set.
 */
package layout.hierarchic.sameLayer;

import java.util.HashMap;
import java.util.Map;
import app.graph.Edge;

/**
 * The {@link RouteMark} of each edge.
 */
final class RouteMarks {
  private final Map marks = new HashMap();

  Object get(Object edge) {
    return marks.get(edge);
  }

  void set(Edge edge, RouteMark mark) {
    marks.put(edge, mark);
  }
}
