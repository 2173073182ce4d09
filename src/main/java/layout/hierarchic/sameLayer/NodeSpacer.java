package layout.hierarchic.sameLayer;

import java.util.Arrays;
import java.util.Comparator;

import app.graph.Node2;
import app.layout.AbstractGraphLayout;
import app.util.MathUtil;

/**
 * Spreads the nodes of each layer of a layer list apart: in the order of their x coordinates,
 * each node moves right until it keeps the spacing from the node before it. Nodes that already
 * keep it stay where they are.
 */
public class NodeSpacer implements NodeAction {
  private int spacing;

  public void setSpacing(int spacing) {
    this.spacing = spacing;
  }

  public void apply(final AbstractGraphLayout graph, LayerList layers, LayoutDataStore data) {
    for (int i = 0; i < layers.size(); i++) {
      Object[] nodes = layers.getNode(i).getNodes().toArray();
      Arrays.sort(nodes, new Comparator() {
        public int compare(Object a, Object b) {
          return MathUtil.compare(graph.getX((Node2) a), graph.getX((Node2) b));
        }
      });
      for (int j = 1; j < nodes.length; j++) {
        Node2 before = (Node2) nodes[j - 1];
        Node2 node = (Node2) nodes[j];
        double shift = graph.getX(before) + graph.getWidth(before) + spacing - graph.getX(node);
        if (shift > 0) {
          graph.moveNode(node, shift, 0);
        }
      }
    }
  }

  /**
   * Same as {@link #apply(AbstractGraphLayout, LayerList, LayoutDataStore)}.
   */
  public void solve(AbstractGraphLayout graph, LayerList layers, LayoutDataStore data) {
    apply(graph, layers, data);
  }
}
