package layout.hierarchic.sameLayer;

import java.util.Arrays;
import java.util.Comparator;
import app.graph.Edge;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;
import app.util.MathUtil;

/**
 * Makes the comparators a track router orders the edge ends at a node with. It notes the place of
 * every node in its layer (-1 for nodes outside the layers, such as the helper nodes of the
 * router) and its layer index.
 */
final class ComparatorFactory {
  private final LayoutDataStore data;
  private final int[] positions;

  private ComparatorFactory(LayoutDataStore data, int[] positions) {
    this.data = data;
    this.positions = positions;
  }

  /**
   * Fills positions and layerIndexes, by node index, from the layers.
   */
  static ComparatorFactory create(AbstractGraphLayout graph, LayerList layers, LayoutDataStore data,
      int[] positions, int[] layerIndexes, byte[] edgeSides, int[] edgeRanks, byte[] edgeKinds,
      int[] edgeOrder, byte sourceSide, byte targetSide) {
    Arrays.fill(positions, -1);
    for (int i = 0; i < layers.size(); i++) {
      int place = 0;
      for (NodeCursor nc = layers.getNode(i).getNodes().nodeCursor(); nc.ok(); nc.next()) {
        if (nc.node().index() < positions.length) {
          positions[nc.node().index()] = place++;
          layerIndexes[nc.node().index()] = i;
        }
      }
    }
    return new ComparatorFactory(data, positions);
  }

  /**
   * The comparator of the ends at the source side (atSource) or target side of the nodes; ties go
   * by edge index.
   */
  Comparator build(boolean atSource) {
    return new SidePortComparator(positions, data, new Comparator() {
      public int compare(Object o1, Object o2) {
        return MathUtil.compareInts(((Edge) o1).index(), ((Edge) o2).index());
      }
    });
  }
}
