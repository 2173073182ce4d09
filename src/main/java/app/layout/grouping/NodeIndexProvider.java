package app.layout.grouping;

import app.graph.Node2;
import app.util.ForwardingMap;

/**
 * The swimlane of a copied node: the value the layouter's swimlane map holds for its original.
 */
class NodeIndexProvider extends ForwardingMap {
  private final SwimlaneLayouter owner;

  NodeIndexProvider(SwimlaneLayouter owner) {
    this.owner = owner;
  }

  public Object get(Object key) {
    return SwimlaneLayouter.getSwimlaneMap(owner).get(owner.originalOf((Node2) key));
  }

  public double getDouble(Object key) {
    return SwimlaneLayouter.getSwimlaneMap(owner).getDouble(owner.originalOf((Node2) key));
  }
}
