package layout.hierarchic.sameLayer;

import app.graph.Edge;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;

/**
 * The edge weights of the layering of one group level. While installed, the layering reads each
 * weight from the record of the edge, or the default weight where the record has none.
 */
final class ElementMap {
  private final LayoutContext context;
  private final NodeMap values;
  private NodeMap saved;

  ElementMap(LayoutContext context, NodeMap values) {
    this.context = context;
    this.values = values;
  }

  /**
   * The weight of edges without one.
   */
  static double defaultValue(ElementMap map) {
    return 1;
  }

  /**
   * The weight the graph gives the edge, or null.
   */
  Object getValue(Edge edge) {
    return values == null ? null : values.get(edge);
  }

  void install(AbstractGraphLayout graph) {
    saved = graph.getDataProvider(LayerValues.KEY);
    graph.addDataProvider(LayerValues.KEY, new DoubleValueAdapter(this, context));
  }

  void uninstall(AbstractGraphLayout graph) {
    if (saved != null) {
      graph.addDataProvider(LayerValues.KEY, saved);
    } else {
      graph.removeDataProvider(LayerValues.KEY);
    }
  }
}
