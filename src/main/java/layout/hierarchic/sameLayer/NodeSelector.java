package layout.hierarchic.sameLayer;

import app.graph.Node2;

/**
 * Tells the nodes a step picks.
 */
interface NodeSelector {
  boolean isSelected(Node2 node);
}
