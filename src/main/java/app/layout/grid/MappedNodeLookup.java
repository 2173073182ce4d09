/*
 * Read-through view over the graph's node map registered under a key: writes go to a private
 * overlay map, and reads prefer the overlay and then fall back to the base map.
 */
package app.layout.grid;

import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.NodeMap;
import app.util.ForwardingMap;
import app.util.Maps;

class MappedNodeLookup extends ForwardingMap
{
   private Graph graph;
   private Object key;
   private EdgeMap overlay;
   private NodeMap baseMap;
   
   MappedNodeLookup(Graph graph, Object key) {
      this.graph = graph;
      this.key = key;
      this.baseMap = graph.getNodeMap(key);
      this.overlay = Maps.createEdgeMap();
   }
   
   /**
    * Puts back the registration found at construction, re-registering the original base map or
    * removing the key if there was none; overlay entries are never copied into the graph.
    */
   void flush() {
      if (baseMap != null)
         graph.putNodeMap(key, baseMap);
      else
         graph.removeNodeMap(key);
   }
   
   public Object get(Object key) {
      if (baseMap != null) {
         Object r = overlay.get(key);
         // A null overlay value counts as absent, so a stored null cannot hide a base entry.
         if (r != null) {
            return r;
         }
         return baseMap.get(key);
      }
      return overlay.get(key);
   }
   
   public void put(Object key, Object value) {
      overlay.put(key, value);
   }
}
