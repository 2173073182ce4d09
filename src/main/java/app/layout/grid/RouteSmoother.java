/*
 * Layout stage that runs a delegate layout and then rebuilds edge bends from paths given relative
 * to the end nodes. Before the delegate runs, it stores a fresh PathPair for every edge in
 * edgePaths. Any source or target bend lists the delegate leaves there are turned back into
 * absolute points around the current node locations; collinear bends are then dropped and the
 * result is written to the graph. Finally, each edge's router state loses its path and anchor, and
 * the finisher's helpers are disposed.
 */
package app.layout.grid;

import app.geom.GeometryUtil;
import app.geom.Point2D2;
import app.graph.ItemList;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeMap;
import app.graph.PointCursor;
import app.layout.AbstractGraphLayout;
import app.layout.DelegatingLayoutStage;
import app.layout.Keys;

class RouteSmoother extends DelegatingLayoutStage {
   private final EdgeRouter2 router;
   private final EdgeMap edgePaths;
   private final AlignLayout finisher;
   private static final double SCALE = 100.0D;

   RouteSmoother(Keys keys, EdgeRouter2 router, EdgeMap edgePaths, AlignLayout finisher) {
      super(keys);
      this.router = router;
      this.edgePaths = edgePaths;
      this.finisher = finisher;
   }

   public boolean canLayout(AbstractGraphLayout graph) {
      return true;
   }

   public void doLayout(AbstractGraphLayout graph) {
      boolean debug = Config.debugFlag;
      EdgeCursor edges = graph.getEdgeCursor();

      while (true) {
         if (edges.valid()) {
            Edge edge = edges.current();
            // Every edge gets a PathPair before the delegate runs, so the second loop can read one
            // for each edge without a null check.
            this.edgePaths.put(edge, new PathPair(edge.getSource(), edge.getTarget()));
            edges.next();
            if (debug) {
               break;
            }

            continue;
         }

         this.doLayoutDelegate(graph);
         break;
      }

      edges = graph.getEdgeCursor();
      while (edges.valid()) {
         Edge edge = edges.current();
         PathPair paths = (PathPair) this.edgePaths.get(edge);
         ItemList targetPath = paths.targetBends;
         ItemList sourcePath = paths.sourceBends;
         if (debug) {
            return;
         }

         // Edges whose PathPair holds neither list keep the bends that the delegate produced.
         if (sourcePath != null || targetPath != null) {
            ItemList bends = graph.getEdgeBendsWithEnds(edge);
            rebuild:
            {
               // Source offsets are relative to the source location and are prepended, so the last
               // cell ends up first. For example, location (100,50) with offsets (0,10),(0,30)
               // gives (100,80),(100,60).
               if (sourcePath != null) {
                  bends.clear();
                  Point2D2 sourceLocation = graph.getLocation(edge.getSource());
                  PointCursor cell = sourcePath.firstCell();

                  while (cell != null) {
                     Point2D2 offset = (Point2D2) cell.point();
                     bends.prepend(new Point2D2(sourceLocation.getX() + offset.getX(), sourceLocation.getY() + offset.getY()));
                     cell = cell.successor();
                     if (debug) {
                        break rebuild;
                     }
                  }
               }

               // Target offsets are relative to the target location and are appended in list
               // order, after whatever clearTail keeps.
               if (targetPath != null) {
                  bends.clearTail();
                  Point2D2 targetLocation = graph.getLocation(edge.getTarget());
                  PointCursor cell = targetPath.firstCell();

                  while (cell != null) {
                     Point2D2 offset = (Point2D2) cell.point();
                     bends.add(new Point2D2(targetLocation.getX() + offset.getX(), targetLocation.getY() + offset.getY()));
                     cell = cell.successor();
                     if (debug) {
                        break rebuild;
                     }
                  }
               }

               // Points that lie on a straight line after the two parts are joined are removed
               // before the bends are stored.
               removeCollinearBends(bends);
            }

            graph.setEdgeBends(edge, bends);
         }

         // Clears the per-edge path and anchor once the bends are final.
         EdgePorts state = this.router.getStateOf(edge);
         if (state != null) {
            state.setPath(null);
            state.setAnchor(null);
         }

         edges.next();
         if (debug) {
            break;
         }
      }

      this.finisher.disposeHelpers();
   }

   /**
    * Walks over triples of consecutive points. A middle point on the line through its neighbours
    * is removed while the previous point stays, so a run of collinear points collapses to its two
    * ends: (0,0),(5,0),(10,0),(10,5) becomes (0,0),(10,0),(10,5). Lists with fewer than three
    * points are left alone.
    */
   private static void removeCollinearBends(ItemList bends) {
      boolean debug = Config.debugFlag;
      if (bends.size() >= 3) {
         PointCursor first = bends.firstCell();
         Point2D2 previous = (Point2D2) first.point();
         PointCursor middle = first.next();
         Point2D2 middlePoint = (Point2D2) middle.point();

         for (PointCursor next = middle.next(); next != null; next = next.next()) {
            Point2D2 nextPoint = (Point2D2) next.point();
            if (isCollinear(previous, middlePoint, nextPoint)) {
               bends.remove(middle);
               if (debug) {
                  previous = middlePoint;
               }
            } else {
               previous = middlePoint;
            }

            middle = next;
            middlePoint = nextPoint;
            if (debug) {
               break;
            }
         }

      }
   }

   /**
    * Coordinates are rounded to two decimals before the orientation test, so tiny offsets count as
    * aligned. For example, (0,0),(5,0.001),(10,0) is treated as collinear, because 0.001 rounds to
    * 0.
    */
   private static boolean isCollinear(Point2D2 first, Point2D2 second, Point2D2 third) {
      return GeometryUtil.orientation(Math.rint(first.x * 100.0D) / 100.0D, Math.rint(first.y * 100.0D) / 100.0D, Math.rint(second.x * 100.0D) / 100.0D, Math.rint(second.y * 100.0D) / 100.0D, Math.rint(third.x * 100.0D) / 100.0D, Math.rint(third.y * 100.0D) / 100.0D) == 0;
   }
}
