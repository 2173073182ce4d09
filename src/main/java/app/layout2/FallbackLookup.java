/*
 * Map view that answers with the base map's value for a key, or with the key itself when the base
 * is null or holds no value for it.
 */
package app.layout2;

import app.graph.NodeMap;
import app.util.ForwardingMap;

class FallbackLookup extends ForwardingMap {
   private NodeMap base;

   private FallbackLookup(NodeMap base) {
      this.base = base;
   }

   public Object get(Object key) {
      Object result = this.base != null ? this.base.get(key) : null;
      return result == null ? key : result;
   }

   FallbackLookup(NodeMap base, EmptyHolder unused) {
      this(base);
   }
}
