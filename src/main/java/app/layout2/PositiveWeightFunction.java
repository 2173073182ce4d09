/*
 * Map view giving minus half a node's width in its own graph, e.g. -15 for width 30.
 */
package app.layout2;

import app.graph.Node2;
import app.layout.AbstractGraphLayout;
import app.util.ForwardingMap;

public final class PositiveWeightFunction extends ForwardingMap {
   public double getDouble(Object key) {
      Node2 n = (Node2)key;
      AbstractGraphLayout owner = (AbstractGraphLayout)n.getGraph();
      return -0.5 * owner.getWidth(n);
   }
}
