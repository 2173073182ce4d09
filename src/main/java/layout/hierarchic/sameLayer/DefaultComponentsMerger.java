package layout.hierarchic.sameLayer;

import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;

/**
 * Merges the layers of a component into the target layers top-aligned: layer i of the component
 * joins layer i of the target, right of the nodes already there. Missing target layers are
 * appended.
 */
public class DefaultComponentsMerger implements ComponentsMerger {

  public void merge(AbstractGraphLayout graph, LayoutDataStore context, LayerList sourceLayers,
      LayerList targetLayers) {
    for (int i = 0; i < sourceLayers.size(); i++) {
      Layer source = sourceLayers.getNode(i);
      if (targetLayers.size() <= i) {
        targetLayers.insertNode(source.getType(), i);
      }
      Layer target = targetLayers.getNode(i);
      for (NodeCursor nc = source.getNodes().nodeCursor(); nc.ok(); nc.next()) {
        target.addNode(nc.node());
      }
    }
  }
}
