package layout.hierarchic.sameLayer;

import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;

/**
 * Merges the layers of a component into the target layers, aligned at the top (mode 18), the
 * bottom (34) or the middle (66) of the target; layers are added where the component is taller.
 */
class RankComponentsMerger implements ComponentsMerger {
  private final byte mode;

  RankComponentsMerger(byte mode) {
    this.mode = mode;
  }

  public void merge(AbstractGraphLayout graph, LayoutDataStore context, LayerList sourceLayers,
      LayerList targetLayers) {
    int difference = targetLayers.size() - sourceLayers.size();
    int offset = shift(Math.abs(difference));
    if (difference < 0) {
      for (int i = 0; i < offset; i++) {
        targetLayers.insertNode(sourceLayers.getNode(i).getType(), i);
      }
      offset = 0;
    }
    for (int i = 0; i < sourceLayers.size(); i++) {
      Layer source = sourceLayers.getNode(i);
      if (targetLayers.size() <= offset + i) {
        targetLayers.insertNode(source.getType(), offset + i);
      }
      Layer target = targetLayers.getNode(offset + i);
      for (NodeCursor nc = source.getNodes().nodeCursor(); nc.ok(); nc.next()) {
        target.addNode(nc.node());
      }
    }
  }

  private int shift(int difference) {
    switch (mode) {
      case 34:
        return difference;
      case 66:
        return difference / 2;
      default:
        return 0;
    }
  }
}
