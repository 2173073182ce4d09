package layout.hierarchic.sameLayer;

import app.graph.Edge;

/**
 * Tells the edges a step leaves as they are.
 */
interface EdgeFilter {
  boolean accepts(Edge edge);
}
