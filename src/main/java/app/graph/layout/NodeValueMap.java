/*
 * HashMap-backed lookup filled through put with node keys; get returns the stored value or null,
 * and isNode accepts only Node2 instances.
 */
package app.graph.layout;

import java.util.HashMap;

class NodeValueMap
  extends app.util.ForwardingMap
{
  private HashMap map = new HashMap();
  
  public NodeValueMap() {
  }
  
  public boolean isNode(Object o) {
    return o instanceof app.graph.Node2;
  }
  
  public Object get(Object o) {
    return this.map.get(o);
  }
  
  public void put(app.graph.Node2 node, Object value) {
    this.map.put(node, value);
  }
}
