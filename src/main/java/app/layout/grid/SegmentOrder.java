package app.layout.grid;

import java.util.Comparator;

/**
 * Orders segments: horizontal ones first, then by ascending priority.
 */
class SegmentOrder implements Comparator {
   private SegmentOrder() {
   }

   /**
    * Returns 0 for equal orientation and priority, so a sorted set keeps only one of such
    * segments.
    */
   public int compare(Object item1, Object item2) {
      PrioritizedSegment seg1 = (PrioritizedSegment) item1, seg2 = (PrioritizedSegment) item2;

      // a horizontal segment comes before a vertical one
      if (seg1.isHorizontal() && !seg2.isHorizontal()) {
         return -1;
      }
      else if (!seg1.isHorizontal() && seg2.isHorizontal()) {
         return 1;
      }
      
      final int i1 = seg1.getPriority();
      final int i2 = seg2.getPriority();
      
      if (i1 < i2)
         return -1;
      
      if (i1 > i2)
         return 1;
      
      return 0;
   }

   /**
    * The access argument is unused; it only opens the private constructor.
    */
   SegmentOrder(SegmentOrderAccess access) {
      this();
   }
}
