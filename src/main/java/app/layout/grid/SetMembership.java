/*
 * Boolean view answering true for keys contained in the captured set; the set is held by
 * reference, so later changes to it show up here.
 */
package app.layout.grid;

import app.util.ForwardingMap;
import java.util.Set;

class SetMembership extends ForwardingMap {
   
   final private /* synthetic */ Set val$labels;
   
   SetMembership(Set val$labels) {
      this.val$labels = val$labels;
   }
   
   public boolean getBool(Object key) {
      return this.val$labels.contains(key);
   }
}
