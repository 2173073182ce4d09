/*
 * A path segment that carries an integer priority and an optional parent segment. equals, hashCode
 * and PRIORITY_ORDER all consider the priority together with the start and end points. The
 * comparator sorts by ascending priority and breaks ties by coordinates, so sorted collections
 * built with it handle lower priorities first.
 */
package app.layout.grid;

import app.geom.BoundsProvider;
import app.geom.PathSegment;
import app.geom.Point2D2;
import java.util.Comparator;

class PrioritizedSegment extends PathSegment implements BoundsProvider {
   private final int priority;
   private final PathSegment parent;
   static final Comparator PRIORITY_ORDER = new Comparator() {
      public int compare(Object first, Object second) {
         // Sorts by ascending priority; segments of equal priority are ordered by their end points,
         // so that only equal segments count as one.
         PrioritizedSegment a = (PrioritizedSegment) first;
         PrioritizedSegment b = (PrioritizedSegment) second;
         if (a.priority != b.priority) {
            // For example, priorities 1 and 3 give -2, so the priority-1 segment sorts first.
            return a.priority - b.priority;
         }
         int order = Double.compare(a.getStart().x, b.getStart().x);
         order = order != 0 ? order : Double.compare(a.getStart().y, b.getStart().y);
         order = order != 0 ? order : Double.compare(a.getEnd().x, b.getEnd().x);
         return order != 0 ? order : Double.compare(a.getEnd().y, b.getEnd().y);
      }
   };

   PrioritizedSegment(Point2D2 start, Point2D2 end, int priority, PathSegment parent) {
      super(start, end);
      this.priority = priority;
      this.parent = parent;
   }

   /**
    * Segments built this way have no parent, and getParent returns null for them.
    */
   PrioritizedSegment(Point2D2 start, Point2D2 end, int priority) {
      super(start, end);
      this.parent = null;
      this.priority = priority;
   }

   public boolean isHorizontal() {
      // The y values are compared exactly, so any nonzero difference in y makes the segment not
      // horizontal.
      return this.getStart().y == this.getEnd().y;
   }

   public int getPriority() {
      return this.priority;
   }

   public PathSegment getParent() {
      return this.parent;
   }

   public String toString() {
      return this.getStart() + " " + this.getEnd() + " priority: " + this.priority;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other != null && this.getClass() == other.getClass()) {
         PrioritizedSegment segment = (PrioritizedSegment) other;
         if (this.priority != segment.priority) {
            return false;
         } else {
            return this.getStart().equals(segment.getStart()) && this.getEnd().equals(segment.getEnd());
         }
      } else {
         return false;
      }
   }

   public int hashCode() {
      byte prime = 31;
      // Combines priority, start and end in the same way that equals compares them, so equal
      // segments hash alike.
      int result = prime * this.priority + this.getStart().hashCode();
      result = prime * result + this.getEnd().hashCode();
      return result;
   }
}
