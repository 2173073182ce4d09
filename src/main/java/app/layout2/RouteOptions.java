package app.layout2;

import app.layout.AbstractGraphLayout;

/**
 * The weight of every node, by node index, in the graph whose node groups are moved.
 */
final class RouteOptions {
  final AbstractGraphLayout graph;
  final double[] nodeWeights;

  RouteOptions(AbstractGraphLayout graph, double[] nodeWeights) {
    this.graph = graph;
    this.nodeWeights = nodeWeights;
  }
}
