package app.route.connector;

/**
 * An edge of a routing cost graph: a way through a cell. It counts the bends it makes and carries
 * their cost, or, for a way straight through, only the cost of crossing the cell.
 */
final class GridEdgeCost {
  private int count;
  private double cost;
  private boolean cornerOnly;
  private double cornerCost;

  static void addCount(GridEdgeCost edge, int count) {
    edge.count += count;
  }

  static void addCost(GridEdgeCost edge, double cost) {
    edge.cost += cost;
  }

  static void setCornerOnly(GridEdgeCost edge, boolean cornerOnly) {
    edge.cornerOnly = cornerOnly;
  }

  static void setCornerCost(GridEdgeCost edge, double cornerCost) {
    edge.cornerCost = cornerCost;
  }

  /**
   * The cost of taking the way: the crossing cost for a way straight through, else the cost of
   * its bends.
   */
  static double costOf(GridEdgeCost edge) {
    return edge.cornerOnly ? edge.cornerCost : edge.cost;
  }
}
