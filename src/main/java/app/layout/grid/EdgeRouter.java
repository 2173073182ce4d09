/*
 * Routes one edge past one node that it takes out of the layout: the node's center becomes the
 * location of the target geometry, and the target's style computes the route from the edge
 * coordinate and the locations of both edge ends.
 */
package app.layout.grid;

import app.graph.Edge;
import app.graph.Node2;
import app.geom.DoubleRect;
import app.geom.PathSegment;
import app.layout.AbstractGraphLayout;
import app.layout.RouteTarget;

class EdgeRouter {
   private final RouteTarget target;
   private final Edge edge;
   private final Node2 node;
   
   EdgeRouter(RouteTarget target, Edge e, Node2 n) {
      this.target = target;
      this.edge = e;
      this.node = n;
   }
   
   /**
    * Removes the node from lg as a side effect, so it is meant for one call per instance; the
    * rectangle is read first so that the center can still be taken.
    */
   void route(AbstractGraphLayout lg) {
      DoubleRect b = lg.getNodeRect(node);
      lg.removeNode(node);

      PathSegment oldPath = target.getGeometry();
      oldPath.setLocation(Geometry.center(b));
      Object ok = target.getStyle().route(oldPath, 
            lg.getCoordinate(edge),
            lg.getLocation(edge.source()), 
            lg.getLocation(edge.target()));
      
      // Whatever the style's route returns is stored unchanged as the target's layout data.
      target.setLayoutData(ok);
   }

   static Node2 getNode(EdgeRouter n) {
      return n.node;
   }

   static Edge getEdge(EdgeRouter n) {
      return n.edge;
   }
}
