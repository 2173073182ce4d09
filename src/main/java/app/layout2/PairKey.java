/*
 * Value key made of a node and an arbitrary object, usable in hash-based collections.
 */
package app.layout2;

import app.graph.Node2;

class PairKey {
   private final Node2 key;
   private final Object value;

   public PairKey(Node2 key, Object value) {
      this.key = key;
      this.value = value;
   }

   /**
    * Equal only to an object of exactly the same class whose two parts are each equal, or both
    * null.
    */
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (o != null && this.getClass() == o.getClass()) {
         PairKey pairKey = (PairKey)o;
         if (this.key != null) {
            if (!this.key.equals(pairKey.key)) {
               return false;
            }
         } else if (pairKey.key != null) {
            return false;
         }

         if (this.value != null) {
            if (!this.value.equals(pairKey.value)) {
               return false;
            }
         } else if (pairKey.value != null) {
            return false;
         }

         return true;
      } else {
         return false;
      }
   }

   public int hashCode() {
      // Combines the parts as 31 * key hash + value hash, with null counting as 0, so equal keys
      // hash alike.
      int result = this.key != null ? this.key.hashCode() : 0;
      result = 31 * result + (this.value != null ? this.value.hashCode() : 0);
      return result;
   }
}
