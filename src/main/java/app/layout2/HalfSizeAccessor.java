/*
 * Gives, for a node, half of its width in the layout that owns it.
 */
package app.layout2;

import app.layout.AbstractGraphLayout;
import app.graph.Node2;
import app.util.ForwardingMap;

public final class HalfSizeAccessor extends ForwardingMap {

  public double getDouble( Object v ) {
    Node2 n = (Node2)v;
    AbstractGraphLayout layout = (AbstractGraphLayout)(n.getOwner());
    return 0.5*layout.getWidth(n);
  }

}
