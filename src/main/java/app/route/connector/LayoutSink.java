package app.route.connector;

import app.geom.DoubleRect;
import app.graph.Node2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Collects the boxes the stages register and hands out those that lie in a layout store.
 */
class LayoutSink {
  private final List items = new ArrayList();
  private final HashMap nodeItems = new HashMap();
  private final List obstacles = new ArrayList();
  private final EdgeRealizer realizer = new EdgeRealizer();

  /**
   * Registers a box.
   */
  RoutedItem add(DoubleRect bounds, Object data) {
    RoutedItem item = createItem(bounds, data);
    items.add(item);
    if (data instanceof Node2) {
      nodeItems.put(data, item);
    }
    return item;
  }

  RoutedItem create(DoubleRect bounds, Object data) {
    return add(bounds, data);
  }

  /**
   * Registers a box that routes avoid as long as crossing it costs something.
   */
  Obstacle addObstacle(DoubleRect bounds, ObstacleCosts costs) {
    Obstacle obstacle = new Obstacle(bounds, costs);
    items.add(obstacle);
    obstacles.add(obstacle);
    return obstacle;
  }

  /**
   * What crossing an obstacle registered here costs when nothing else is set.
   */
  double getDefaultCost() {
    return 1;
  }

  /**
   * Sets the crossing costs of the obstacles.
   */
  EdgeRealizer getRealizer() {
    return realizer;
  }

  /**
   * The registered obstacles, in the order they were added.
   */
  List obstacles() {
    return obstacles;
  }

  /**
   * The item registered with the node's own box, or null.
   */
  RoutedItem itemOf(Node2 node) {
    return (RoutedItem) nodeItems.get(node);
  }

  /**
   * Creates an item without registering it.
   */
  RoutedItem createItem(DoubleRect bounds, Object data) {
    return new RoutedItem(bounds, data);
  }

  /**
   * The registered items whose boxes share a point with the store's bounds.
   */
  List routedItems(LayoutStore store) {
    List result = new ArrayList();
    for (Iterator it = items.iterator(); it.hasNext();) {
      RoutedItem item = (RoutedItem) it.next();
      if (DoubleRect.overlaps(item.getBounds(), store.getBounds())) {
        result.add(item);
      }
    }
    return result;
  }

  /**
   * The nodes registered with their own boxes that lie in the store.
   */
  List boxes(LayoutStore store) {
    List result = new ArrayList();
    for (Iterator it = routedItems(store).iterator(); it.hasNext();) {
      Object data = ((RoutedItem) it.next()).getData();
      if (data instanceof Node2) {
        result.add(data);
      }
    }
    return result;
  }
}
