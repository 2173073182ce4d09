package layout.hierarchic.sameLayer;

import app.graph.Edge;
import app.layout.FixableFlag;

/**
 * Receives the port constraints a step gives to edge ends.
 */
interface OffsetSink {
  void setOffset(Edge edge, boolean atSource, FixableFlag constraint);
}
