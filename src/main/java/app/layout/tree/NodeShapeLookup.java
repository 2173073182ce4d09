package app.layout.tree;

import app.graph.Node2;
import app.graph.NodeMap;
import app.util.ForwardingMap;

/**
 * A map that looks up the nodes in a mapping table instead of evaluating the original
 * NodeMap.
 */
class NodeShapeLookup extends ForwardingMap
{
  
  NodeShapeLookup(GraphHolder owner, NodeMap nodeShapeProvider)
  {
    this.owner = owner;
    this.nodeShapeProvider = nodeShapeProvider;
  }
  
  
  public Object get(Object key)
  {
    // A cached entry wins even when it maps to null, because containsKey is checked. Keys missing
    // from the cache must be of type Node2.
    return LayoutEngine.getCache(GraphHolder.getEngine(owner)).containsKey(key)
      ? LayoutEngine.getCache(GraphHolder.getEngine(owner)).get(key)
      : nodeShapeProvider.get((Node2) key);
  }
  
  
  private final NodeMap nodeShapeProvider;
  private final GraphHolder owner;
}
