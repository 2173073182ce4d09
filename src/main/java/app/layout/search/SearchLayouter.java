package app.layout.search;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.BlockRecord;
import app.layout.Keys;
import app.layout.LayoutDataFactory;

/**
 * Places edge labels again on the current paths of their edges: each label that the data
 * provider under the key marks gets the box its model gives for its model parameter. Labels
 * without a model keep their box.
 */
public class SearchLayouter implements Keys {
  private Object key;

  public Object getKey() {
    return key;
  }

  public void setKey(Object key) {
    this.key = key;
  }

  public boolean canLayout(AbstractGraphLayout graph) {
    return true;
  }

  /**
   * Without a provider under the key, no label is placed.
   */
  public void doLayout(AbstractGraphLayout graph) {
    NodeMap selected = key == null ? null : graph.getDataProvider(key);
    if (selected == null) {
      return;
    }
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      BlockRecord[] labels = graph.getIncidentEdges(edge);
      for (int i = 0; labels != null && i < labels.length; i++) {
        LayoutDataFactory model = labels[i].getBox();
        if (model != null && selected.getBool(labels[i])) {
          labels[i].setGeometry(model.createEdgeRoute(labels[i].getBounds().getSize(), graph.getEdgeLayout(edge),
              graph.getNodeLayout(edge.source()), graph.getNodeLayout(edge.target()), labels[i].getModelParameter()));
        }
      }
    }
  }
}
