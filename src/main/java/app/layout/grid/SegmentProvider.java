/*
 * Base for providers that attach one of four cached segment cursors to a given cursor, according
 * to port side. The array is built lazily by createCursors on the first applyCursor call and
 * reused afterwards. It is indexed north 0, east 1, south 2, west 3. The static factories choose a
 * subclass for a box, a line, a segment or a pair of points.
 */
package app.layout.grid;

import app.geom.BoundsProvider;
import app.geom.DoubleRect;
import app.geom.Geometry;
import app.geom.PathSegment;
import app.geom.Point2D2;
import app.geom.SegmentCursor;
import app.layout.PortSide;

abstract class SegmentProvider implements BoundsProvider {
   private SegmentCursor[] cursors;

   abstract SegmentCursor[] createCursors();

   /**
    * North and west attach at the cursor's start, while east and south attach at its end; any
    * other side throws IllegalStateException. createCursors must return at least four cursors.
    */
   void applyCursor(SegmentCursor cursor, PortSide side) {
      boolean debug = Config.debugFlag;

      try {
         if (this.cursors == null) {
            this.cursors = this.createCursors();
         }
      } catch (IllegalStateException e) {
         throw e;
      }

      try {
         if (PortSide.NORTH.equals(side)) {
            cursor.attachStart(this.cursors[0]);
            if (!debug) {
               return;
            }
         }

         if (PortSide.EAST.equals(side)) {
            cursor.attachEnd(this.cursors[1]);
            if (!debug) {
               return;
            }
         }

         if (PortSide.SOUTH.equals(side)) {
            cursor.attachEnd(this.cursors[2]);
            if (!debug) {
               return;
            }
         }

         if (PortSide.WEST.equals(side)) {
            cursor.attachStart(this.cursors[3]);
            if (!debug) {
               return;
            }
         }

         throw new IllegalStateException();
      } catch (IllegalStateException e) {
         throw e;
      }
   }

   static SegmentProvider ofBox(DoubleRect box) {
      return new LinePath(box);
   }

   static SegmentProvider ofLine(Geometry line) {
      return new PointPath(line);
   }

   static SegmentProvider ofSegment(PathSegment segment) {
      return new EdgeRouteWrapper(segment);
   }

   static SegmentProvider ofPoints(Point2D2 start, Point2D2 end) {
      return new EdgeRouteWrapper(new PathSegment(start, end));
   }
}
