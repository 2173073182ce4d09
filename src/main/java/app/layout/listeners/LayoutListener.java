package app.layout.listeners;

import app.graph.Node2;
import app.layout.AbstractGraphLayout;

/**
 * Told about each node a layout has placed.
 */
public interface LayoutListener {
  void assign(AbstractGraphLayout graph, Node2 node);
}
