package app.layout2;

import app.graph.Edge;
import app.layout.FixableFlag;

/**
 * Routes the edges that cross the border of a group: each has the port constraint of its end at
 * the border ({@link #getFlag(Edge)}) and the one of the chain it continues in
 * ({@link #getChainFlag(Edge)}).
 */
interface GroupBorderRouter extends EdgeFlagProvider {
  FixableFlag getChainFlag(Edge edge);
}
