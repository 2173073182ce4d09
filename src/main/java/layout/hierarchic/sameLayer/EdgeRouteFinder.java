package layout.hierarchic.sameLayer;

import java.util.ArrayList;
import java.util.List;
import app.graph.Edge;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.EdgeRoute;
import app.layout.LabelLayoutKeys;

/**
 * Finds the label data of an edge, registered under {@link LabelLayoutKeys#edgeLabelKey}.
 */
final class EdgeRouteFinder {
  private final NodeMap labels;

  private EdgeRouteFinder(NodeMap labels) {
    this.labels = labels;
  }

  static EdgeRouteFinder create(AbstractGraphLayout graph) {
    return new EdgeRouteFinder(graph.getDataProvider(LabelLayoutKeys.edgeLabelKey));
  }

  /**
   * The labels of the edge, or null when it has none. Unless all is set, only the labels with a
   * preferred or fixed placement are returned.
   */
  EdgeRoute[] findRoutes(AbstractGraphLayout graph, Edge edge, boolean all) {
    EdgeRoute[] routes = labels == null ? null : (EdgeRoute[]) labels.get(edge);
    if (routes == null || all) {
      return routes;
    }
    List placed = new ArrayList();
    for (int i = 0; i < routes.length; i++) {
      if (routes[i].getListener().getMode() != 0 || routes[i].getListener().isFixed()) {
        placed.add(routes[i]);
      }
    }
    return (EdgeRoute[]) placed.toArray(new EdgeRoute[placed.size()]);
  }
}
