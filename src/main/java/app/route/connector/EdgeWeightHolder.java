package app.route.connector;

/**
 * Counts how often the route of an edge meets other routes; edges met more often are rerouted
 * first.
 */
final class EdgeWeightHolder {
  private int weight;

  static void increment(EdgeWeightHolder holder) {
    holder.weight++;
  }

  static int weightOf(EdgeWeightHolder holder) {
    return holder.weight;
  }
}
