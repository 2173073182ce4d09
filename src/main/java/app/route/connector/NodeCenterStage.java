/*
 * Adds one box per node to the stage's sink, centered on the node's center with the size from
 * nodeSize; collect stores the sink's boxes under the node-box key, and clear removes that key
 * again.
 */
package app.route.connector;

import app.graph.Node2;
import app.graph.NodeCursor;
import app.geom.Bounds;
import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.layout.AbstractGraphLayout;

/** Layout stage that stores node boxes.
*
*  The node boxes are stored into layout key {@link LayoutKeys#NODE_BOXES}.
*/
class NodeCenterStage extends RouteStage {

  public void routeEdges (RoutingContext context, LayoutSink out) {
    boolean abort = RouterBase.abortRequested;
    super.routeEdges(context, out);

    AbstractGraphLayout graph = context.graph();

    for(NodeCursor nodes = graph.nodeCursor();nodes.ok(); nodes.next()) {
      Node2 v = nodes.node();
      Bounds b = nodeSize(graph,v);
      Point2D2 c = graph.getCenter(v);
      // Example: center (50, 20) with size 40 by 10 gives a box at (30, 15) of width 40 and height
      // 10.
      double x = c.getX() - b.width *0.5;
      double y = c.getY() - b.height * 0.5;
      DoubleRect r = new DoubleRect(x,y, b.width, b.height);
      sink().add(r,v);
      if (abort) break;
    }
  }

  public void collect (LayoutStore store) {
    store.put(LayoutKeys.NODE_BOXES, sink().boxes(store));
  }

  public void clear (LayoutStore store) {
    store.remove(LayoutKeys.NODE_BOXES);
  }

  /**
   * Subclasses may return another size here; the box stays centered on the node either way.
   */
  protected Bounds nodeSize (AbstractGraphLayout graph, Node2 v) {
    return graph.getSize(v);
  }
}
