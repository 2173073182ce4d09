/*
 * Orders edges by a float key computed once in the constructor from the current layer list. Each
 * incoming edge of a node gets the node's position within its layer plus an offset from its target
 * port. compare only reads these keys, so they reflect the layout at construction time.
 */
package layout.hierarchic.sameLayer;

import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.Node2;
import app.graph.PointCursor;
import app.layout.AbstractGraphLayout;
import app.layout.FixableFlag;
import app.util.MathUtil;
import java.util.Comparator;

final class NodeOrderComparator implements Comparator {
   private final float[] positions;

   public NodeOrderComparator(final AbstractGraphLayout layout, final LayerList layers, final LayoutDataStore dataMap) {
      // Indexed by edge index; an edge that is not incoming to any listed node keeps key 0.
      this.positions = new float[layout.getEdgeCount()];

      for(int layer = 0; layer < layers.size(); ++layer) {
         Layer spec = layers.getNode(layer);
         // Position restarts at 0 in every layer, so keys from different layers overlap.
         int position = 0;

         for(PointCursor cell = spec.getData().firstCell(); cell != null; cell = cell.next()) {
            Node2 node = (Node2)cell.value();

            // key of each incoming edge: position of its target node plus a small port-dependent offset
            for(Edge edge = node.firstInEdge(); edge != null; edge = edge.nextInEdge()) {
               FixableFlag targetFlag = dataMap.getData(edge).getTargetFlag();
               Point2D2 targetPoint = layout.getTargetPoint(edge);
               float offset;
               if (targetFlag == null || targetFlag.isFixed()) {
                  // A fixed or missing flag shifts the key by x/10000; x 2500 on the third node
                  // gives 2.25. Type 4 adds 0.3 plus y/10000 and type 8 subtracts 0.3 plus
                  // y/10000, placing those edges after or before the others at the same node while
                  // the scaled coordinates stay small.
                  offset = (float)(targetPoint.x / 10000.0);
               } else {
                  switch (targetFlag.getType()) {
                     case 4:
                        offset = 0.3F + (float)(targetPoint.y / 10000.0);
                        break;
                     case 8:
                        offset = -0.3F - (float)(targetPoint.y / 10000.0);
                        break;
                     default:
                        offset = (float)(targetPoint.x / 10000.0);
                  }
               }

               this.positions[edge.index()] = (float)position + offset;
            }

            ++position;
         }
      }

   }

   public int compare(final Object first, final Object second) {
      return MathUtil.compare(this.positions[((Edge)first).index()], this.positions[((Edge)second).index()]);
   }
}
