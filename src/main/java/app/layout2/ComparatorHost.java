package app.layout2;

import app.graph.Node2;
import app.layout.AbstractGraphLayout;

/**
 * Gives the nodes of a graph the key a comparator orders them by.
 */
interface ComparatorHost {
  double keyOf(AbstractGraphLayout graph, Node2 node);
}
