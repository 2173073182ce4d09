package app.layout.grid;

import app.layout.AbstractGraphLayout;

/**
 * The graph of a run of the partial layouter, with the size of the cells its search for free
 * places works in.
 */
class RouteGraph {
  private final AbstractGraphLayout graph;
  private final double cellSize;

  RouteGraph(AbstractGraphLayout graph, double cellSize) {
    this.graph = graph;
    this.cellSize = cellSize;
  }

  static AbstractGraphLayout layoutOf(RouteGraph routeGraph) {
    return routeGraph.graph;
  }

  /**
   * The graph also holds the label blocks of the edges.
   */
  static AbstractGraphLayout getBlockStore(RouteGraph routeGraph) {
    return routeGraph.graph;
  }

  static double getCellSize(RouteGraph routeGraph) {
    return routeGraph.cellSize;
  }
}
