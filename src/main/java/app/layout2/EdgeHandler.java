/*
 * Contract for finding a dart's neighbour node in a layout from two int maps, and for applying
 * horizontal and vertical passes.
 */
package app.layout2;

import app.layout.AbstractGraphLayout;

interface EdgeHandler {
  app.graph.Node2 findNeighbor(AbstractGraphLayout layout, app.graph.Edge dart, app.graph.IntMap pl, app.graph.IntMap pn);

  void applyHorizontal(AbstractGraphLayout layout, app.graph.IntMap pl, app.graph.IntMap pa);

  void applyVertical(AbstractGraphLayout layout, app.graph.IntMap pl, app.graph.IntMap pa);
}
