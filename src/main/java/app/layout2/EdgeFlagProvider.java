package app.layout2;

import app.graph.Edge;
import app.layout.FixableFlag;

/**
 * Gives an edge the port constraint of the end a step looks at.
 */
interface EdgeFlagProvider {
  FixableFlag getFlag(Edge edge);
}
