/*
 * Orders edges by the layer index of their target node, read from the assigner's layer-index array
 * and cast to int; edges ending in the same layer compare equal.
 */
package layout.hierarchic.sameLayer;

import app.graph.Edge;
import app.util.MathUtil;
import java.util.Comparator;

class LayerOrderComparator implements Comparator {
   private final LayerAssigner outer;

   LayerOrderComparator(LayerAssigner assigner) {
      this.outer = assigner;
   }

   public int compare(Object first, Object second) {
      Edge firstEdge = (Edge)first;
      Edge secondEdge = (Edge)second;
      return MathUtil.compare((int)LayerAssigner.getLayerIndexes(this.outer)[firstEdge.target().index()], (int)LayerAssigner.getLayerIndexes(this.outer)[secondEdge.target().index()]);
   }
}
