package app.layout2;

import app.layout.AbstractGraphLayout;

/**
 * Implementations work on the layout and on integer maps supplied by the caller, returning nothing
 * but the neighbour.
 */
interface EdgeHandler {
  diagram.graph.Node2 findNeighbor(AbstractGraphLayout layout, diagram.graph.Edge dart, diagram.graph.IntMap pl, diagram.graph.IntMap pn);

  void applyHorizontal(AbstractGraphLayout layout, diagram.graph.IntMap pl, diagram.graph.IntMap pa);

  void applyVertical(AbstractGraphLayout layout, diagram.graph.IntMap pl, diagram.graph.IntMap pa);
}
