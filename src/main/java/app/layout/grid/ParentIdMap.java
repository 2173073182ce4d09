/*
 * Parent-id lookup that answers the given area node with a fixed parent id and takes every other
 * key from the wrapped node map.
 */
package app.layout.grid;

import app.graph.Node2;
import app.graph.NodeMap;
import app.util.ForwardingMap;

class ParentIdMap extends ForwardingMap {
   private final Node2 areaNode;
   private final Object areaParentId;
   private final NodeMap node2ParentId;
   private final EdgeRouter2 owner;
   
   ParentIdMap(EdgeRouter2 owner, Node2 areaNode, Object areaParentId,
         NodeMap externalIdMap) 
   {
      this.owner = owner;
      this.areaNode = areaNode; 
      this.areaParentId = areaParentId;
      this.node2ParentId = externalIdMap; 
   }
   
   public Object get(Object key) {
      // The comparison is by identity, so only that exact area node object gets areaParentId, even
      // if the wrapped map holds a different value for it.
      if (key == areaNode)
         return areaParentId;
      return node2ParentId.get(key);
   }
}
