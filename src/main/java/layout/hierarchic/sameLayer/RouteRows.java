package layout.hierarchic.sameLayer;

import java.util.Iterator;
import app.graph.ItemList;
import app.graph.NodeCollection;

/**
 * The routes at a node sorted into three rows: the center row and the rows of the left and right
 * side.
 */
interface RouteRows {
  /**
   * The routes of the center row.
   */
  ItemList getRoutes();

  NodeCollection getLeftSide();

  NodeCollection getRightSide();

  /**
   * All routes of the three rows.
   */
  Iterator getRouteIterator();
}
