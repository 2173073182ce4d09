/*
 * Mutable holder pairing an index and a node collection with their bounds rectangle; the fields
 * are package-visible.
 */
package app.layout.grid;

import java.awt.geom.Rectangle2D;

class BoundsEntry {
  int index;
  app.graph.NodeCollection nodes;
  Rectangle2D bounds;

  BoundsEntry(final int index, final app.graph.NodeCollection nodes, final Rectangle2D bounds) {
    this.index = index;
    this.nodes = nodes;
    this.bounds = bounds;
  }
}
