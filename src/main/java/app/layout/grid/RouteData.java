package app.layout.grid;

import java.util.List;

/**
 * The edges of a routing request, as EdgePorts, and the cost it hands to the routing callback.
 */
class RouteData {
  private List items;
  private double cost;

  List getItems() {
    return items;
  }

  double getCost() {
    return cost;
  }
}
