package app.route.connector;

/**
 * Sets what crossing the obstacles of a sink costs.
 */
class EdgeRealizer {
  /**
   * The cost of crossing the obstacle: the given cost times the obstacle's crossing factor.
   */
  void setCost(Obstacle obstacle, double cost) {
    obstacle.setCost(cost * obstacle.getCosts().getFactor());
  }
}
