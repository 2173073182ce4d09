/*
 * Wraps one layout item, either a node location, an edge path, a BlockRecord with its edge, or a
 * NodeLabelLayout with its node, and answers move, bounds and intersection queries about it. The
 * kind byte decides how target and extra are cast: a node for KIND_POINT, an edge for KIND_PATH, a
 * BlockRecord plus edge for KIND_NODE, a NodeLabelLayout plus node for KIND_BOX. Every method
 * fetches the layout again through RouteGraph.layoutOf, so its results follow the layout's current
 * state.
 */
package app.layout.grid;

import app.geom.BoundsProvider;
import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.geom.PointCursor;
import app.geom.PointList;
import app.graph.ItemList;
import app.graph.Edge;
import app.graph.Node2;
import app.layout.BlockRecord;
import app.layout.NodeLayout;

class MoveTarget implements BoundsProvider {
   Object target;
   Object extra;
   byte kind;
   private final RouteGraph routeGraph;
   static final byte KIND_POINT = 0;
   static final byte KIND_PATH = 1;
   static final byte KIND_BOX = 2;
   static final byte KIND_NODE = 3;

   MoveTarget(RouteGraph routeGraph, Object target, Object extra, byte kind) {
      this.routeGraph = routeGraph;
      this.target = target;
      this.extra = extra;
      this.kind = kind;
   }

   /**
    * True for the two kinds whose box is computed from a model relative to a node or an edge;
    * translate leaves both of these kinds unchanged.
    */
   public boolean isNodeBound() {
      return this.kind == KIND_BOX || this.kind == KIND_NODE;
   }

   /**
    * Only path and point kinds move. A path is shifted by building a new list holding every point
    * moved by (dx, dy), so bends (0,0),(10,0) with dx=5, dy=-2 become (5,-2),(15,-2).
    */
   public void translate(double dx, double dy) {
      boolean debug = Config.debugFlag;
      if (this.kind == KIND_PATH) {
         PointList path = RouteGraph.layoutOf(this.routeGraph).getEdgePath((Edge) this.target);
         ItemList moved = new ItemList();
         PointCursor points = path.cursor();

         while (true) {
            if (points.hasMore()) {
               Point2D2 point = points.current();
               moved.add(new Point2D2(point.x + dx, point.y + dy));
               points.advance();
               if (!debug) {
                  continue;
               }
            } else {
               // The shifted points are written back only once the cursor is exhausted, so the
               // stored path is replaced in one call.
               RouteGraph.layoutOf(this.routeGraph).setEdgeBendsFrom((Edge) this.target, moved);
            }

            if (debug) {
               break;
            }

            return;
         }
      }

      // A point target is a node, so moving its location shifts its whole box by (dx, dy).
      if (this.kind == KIND_POINT) {
         Point2D2 location = RouteGraph.layoutOf(this.routeGraph).getLocation((Node2) this.target);
         RouteGraph.layoutOf(this.routeGraph).setLocation((Node2) this.target, new Point2D2(location.x + dx, location.y + dy));
      }

   }

   public DoubleRect getBounds() {
      boolean debug = Config.debugFlag;
      if (this.kind == KIND_PATH) {
         // The extremes start inverted so that the first point sets them all; a path with no
         // points would leave them at these start values.
         double minX = Double.MAX_VALUE;
         double minY = Double.MAX_VALUE;
         double maxX = -Double.MAX_VALUE;
         double maxY = -Double.MAX_VALUE;
         // The end points are included, so the box covers the whole drawn edge. For example,
         // points (0,0),(4,3),(2,8) give x 0, y 0, width 4, height 8.
         PointCursor points = RouteGraph.layoutOf(this.routeGraph).getEdgePathWithEnds((Edge) this.target).cursor();

         while (points.hasMore()) {
            Point2D2 point = points.current();
            minX = Math.min(minX, point.x);
            minY = Math.min(minY, point.y);
            maxX = Math.max(maxX, point.x);
            maxY = Math.max(maxY, point.y);
            points.advance();
            if (debug) {
               break;
            }
         }

         return new DoubleRect(minX, minY, maxX - minX, maxY - minY);
      } else if (this.kind == KIND_NODE) {
         Edge edge = (Edge) this.extra;
         BlockRecord record = (BlockRecord) this.target;
         // Recomputes the box from the record's own size, the edge layout and the current bounds
         // of both end nodes, so the box follows any move of the edge or its ends.
         return record.getBox().createEdgeRoute(record.getBounds().getSize(), RouteGraph.layoutOf(this.routeGraph).getEdgeLayout(edge), RouteGraph.layoutOf(this.routeGraph).getNodeBounds(edge.getSource()), RouteGraph.layoutOf(this.routeGraph).getNodeBounds(edge.getTarget()), record.getModelParameter()).getBounds();
      } else if (this.kind == KIND_BOX) {
         Node2 node = (Node2) this.extra;
         app.layout.NodeLabelLayout label = (app.layout.NodeLabelLayout) this.target;
         return label.getModel().getLabelBounds(label.getBounds().getSize(), RouteGraph.layoutOf(this.routeGraph).getNodeBounds(node), label.getModelParameter()).getBounds();
      } else {
         // Any other kind, which covers KIND_POINT, uses the node's own rectangle.
         NodeLayout bounds = RouteGraph.layoutOf(this.routeGraph).getNodeBounds((Node2) this.target);
         return new DoubleRect(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
      }
   }

   public boolean intersects(DoubleRect rect) {
      boolean debug = Config.debugFlag;
      // A path hits the rectangle as soon as any one of its segments does, and segments are
      // checked in order until the first hit. Other kinds compare the rectangle against getBounds.
      if (this.kind == KIND_PATH) {
         PointCursor segments = RouteGraph.layoutOf(this.routeGraph).getEdgePathWithEnds((Edge) this.target).iterator();

         boolean hit;
         do {
            if (!segments.hasMore()) {
               return false;
            }

            hit = segments.nextSegment() != null && segments.nextSegment().intersects(rect);
            if (debug) {
               return hit;
            }

            if (hit) {
               return true;
            }

            segments.advance();
         } while (!debug);

         return hit;
      } else {
         return DoubleRect.intersectRects(rect, this.getBounds());
      }
   }
}
