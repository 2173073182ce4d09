package app.layout.tree;

import app.graph.Node2;
import app.util.ForwardingMap;

/**
 * Returns the weight of a node as stored in the owner's state.
 */
class NodeRankFunction extends ForwardingMap
{
  NodeRankFunction(StateHolder owner)
  {
    this.owner = owner;
  }
  
  
  public int getInt(Object key)
  {
    // The weight is read from the current state on every call, so later weight changes show
    // through. The key must be a Node2.
    return StateHolder.getState(owner).getWeight((Node2) key);
  }
  
  
  private final StateHolder owner;
}
