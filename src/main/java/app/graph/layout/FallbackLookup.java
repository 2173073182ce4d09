/*
 * Lookup that returns the key itself when busNodeMap holds a non-null value for it, and otherwise
 * the owner's edgeData entry for that key.
 */
package app.graph.layout;

class FallbackLookup
  extends app.util.ForwardingMap
{
  private final app.graph.NodeMap busNodeMap;
  private final DependencyHolder owner;
  
  FallbackLookup(DependencyHolder owner, app.graph.NodeMap busNodeMap) {
    this.owner = owner;
    this.busNodeMap = busNodeMap;
  }
  
  public Object get(Object o) {
    if (this.busNodeMap.get(o) == null)
    {




      
      return this.owner.edgeData.get(o);
    }

    
    return o;
  }
}
