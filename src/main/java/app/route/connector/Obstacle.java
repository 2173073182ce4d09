package app.route.connector;

import app.geom.DoubleRect;

/**
 * A box that routes avoid, registered in a {@link LayoutSink} with its crossing costs.
 */
class Obstacle extends RoutedItem {
  private double cost;

  Obstacle(DoubleRect bounds, ObstacleCosts costs) {
    super(bounds, costs);
    this.cost = costs.getFactor();
  }

  ObstacleCosts getCosts() {
    return (ObstacleCosts) getData();
  }

  /**
   * The cost of crossing the box; 0 lets routes cross it.
   */
  double getCost() {
    return cost;
  }

  void setCost(double cost) {
    this.cost = cost;
  }
}
