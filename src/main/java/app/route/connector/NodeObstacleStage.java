/*
 * Turns each node that is not fixed into an obstacle box, grown by the spacing option and by the
 * node's item-key margins, and adds it to the sink tagged with the node. collect then gathers the
 * tagged nodes that the sink's box list does not contain and stores them under the edge-box key,
 * which clear removes. Without positive spacing and without an item-key provider, no obstacles are
 * added.
 */
package app.route.connector;

import app.graph.Node2;
import app.graph.NodeCursor;
import app.geom.DoubleRect;
import app.layout.AbstractGraphLayout;
import app.layout.ItemKey;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A stage that registers the enlarged boxes of the non-fixed nodes as obstacles
*  and stores the registered nodes that are not among the sink's boxes.
*/
class NodeObstacleStage extends RouteStage {

  public void routeEdges (RoutingContext context, LayoutSink out) {
    boolean abort = RouterBase.abortRequested;
    super.routeEdges(context, out);

    AbstractGraphLayout graph = context.graph();
    double outset = context.options().spacing();
    boolean hasItemKeys = graph.getDataProvider(ItemKey.NODE_KEY) != null;

    if (outset > 0.0 || hasItemKeys) {
      for (NodeCursor nodes = graph.nodeCursor(); nodes.ok(); nodes.next()) {
        Node2 v = nodes.node();
        if (!context.fixedNodes().contains(v)) {
          DoubleRect box = graph.getNodeRect(v);

          ItemKey key = ItemKey.forNode(graph, v);
          // A node gets an obstacle only when there is spacing or its key differs from NONE;
          // otherwise the box would equal the node's own bounds.
          if (outset > 0 || !ItemKey.NONE.equals(key)) {
            // Example: box (10, 10, 20, 20), spacing 5 and margins left 2, right 3, top 1, bottom
            // 0 give the obstacle (3, 4, 35, 31).
            double x = box.getX() - outset - key.left;
            double y = box.getY() - outset - key.top;
            double w = box.getWidth() + 2 * outset + key.left + key.right;
            double h = box.getHeight() + 2 * outset + key.top + key.bottom;
            DoubleRect obstacle = new DoubleRect(x, y, w, h);
            sink().add(obstacle, new EdgeBoxRef(v, null));
          }
        }

        if (abort) {
          break;
        }
      }
    }
  }

  public void collect (LayoutStore store) {
    boolean abort = RouterBase.abortRequested;
    List items = sink().routedItems(store);
    List boxes = sink().boxes(store);
    List nodeObstacles = new ArrayList();

    for (Iterator it = items.iterator(); it.hasNext(); ) {
      RoutedItem entry = (RoutedItem) it.next();
      boolean isRef = entry.getData() instanceof EdgeBoxRef;

      if (abort) {
        return;
      } else if (!isRef) {
        continue;
      }

      Node2 v = EdgeBoxRef.nodeOf((EdgeBoxRef) entry.getData());
      // Nodes already in the sink's box list are left out, so the stored list holds only nodes
      // registered here but absent from the boxes.
      if (!boxes.contains(v)) {
        nodeObstacles.add(v);
      }

      if (abort) {
        break;
      }
    }

    store.put(LayoutKeys.EDGE_BOXES, nodeObstacles);
    }

  public void clear (LayoutStore store) {
    store.remove(LayoutKeys.EDGE_BOXES);
    }

}
