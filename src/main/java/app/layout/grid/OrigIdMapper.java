/*
 * Map view that translates a node to its external id from the wrapped NodeMap and returns the key
 * itself when no id is mapped.
 */
package app.layout.grid;

import app.graph.NodeMap;
import app.util.ForwardingMap;

class OrigIdMapper extends ForwardingMap {
   private final NodeMap nodeToOrigId;
   private final EdgeRouter2 owner;
   
   /**
    * The owner is stored but not read by this class.
    */
   OrigIdMapper(EdgeRouter2 owner, NodeMap nodeToExternalId) {
      this.owner = owner;
      this.nodeToOrigId = nodeToExternalId; 
   }
   
   public Object get(Object key) {
      Object externalId = nodeToOrigId.get(key);
      return externalId != null ? externalId : key;
   }
}
