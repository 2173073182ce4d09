/*
 * Orders OrderItem objects by ascending key through MathUtil.compare; the stored context is not
 * consulted.
 */
package layout.hierarchic.sameLayer;

import app.util.MathUtil;
import java.util.Comparator;

class OrderItemComparator implements Comparator {
   private final LayerContext outer;

   OrderItemComparator(LayerContext context) {
      this.outer = context;
   }

   public int compare(Object first, Object second) {
      OrderItem firstItem = (OrderItem)first;
      OrderItem secondItem = (OrderItem)second;
      return MathUtil.compare(firstItem.key, secondItem.key);
   }
}
