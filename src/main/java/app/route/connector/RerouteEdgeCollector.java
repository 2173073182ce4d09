/*
 * Examines reported pairs of edge segments and marks edges for rerouting by adding them to the
 * reroute group and setting their reroute flag. Non-parallel segments that share a start or an end
 * and touch mark the first edge if it is routed and not fixed, otherwise possibly the second, but
 * never when either edge is already flagged. Segments that intersect then raise reroute weights: a
 * parallel pair raises the first edge's weight and may mark it, a crossing pair raises both edges'
 * weights.
 */
package app.route.connector;

import app.graph.EdgeGroup;
import app.graph.EdgeMap;
import app.geom.DoubleRect;
import app.geom.Listener;
import app.geom.PathSegment;
import app.geom.Point2D2;

class RerouteEdgeCollector implements Listener {
  private final EdgeMap edgeIsRouted;
  private final EdgeMap edgeToReroute;
  private final EdgeGroup rerouteEdges;
  private final EdgeMap edgeRerouteWeight;
  private final RouterState state;

  RerouteEdgeCollector(RouterState state, EdgeMap edgeIsRouted, EdgeMap edgeToReroute,
      EdgeGroup rerouteEdges, EdgeMap edgeRerouteWeight) {
    this.state = state;
    this.edgeIsRouted = edgeIsRouted;
    this.edgeToReroute = edgeToReroute;
    this.rerouteEdges = rerouteEdges;
    this.edgeRerouteWeight = edgeRerouteWeight;
    }

  public void onPair(Object o1, Object o2) {
   boolean abort = RouterBase.abortRequested;
    EdgeSegment seg1 = (EdgeSegment) o1;
    EdgeSegment seg2 = (EdgeSegment) o2;
    
    // The labeled block lets the shared-end checks exit early, while the intersection step below
    // still runs for every pair.
    sharedEnd:
    if (!RouterState.isParallel(state, seg1, seg2)) {
      // segments that share their start or their end
      if (RouterState.startOf(EdgeSegment.segmentOf(seg1)) == 
          RouterState.startOf(EdgeSegment.segmentOf(seg2)) || 
          RouterState.endOf(EdgeSegment.segmentOf(seg1)) == 
          RouterState.endOf(EdgeSegment.segmentOf(seg2))) {
        // slightly enlarged box of the first segment
        DoubleRect bounds = EdgeSegment.segmentOf(seg1).getBounds();
        // The box grows by 1e-6 on each side, so a second segment lying exactly on the first one's
        // border still counts as intersecting.
        bounds = new DoubleRect(
          bounds.getX() -1e-6,
          bounds.getY() -1e-6,
          bounds.getWidth() + 2e-6,
          bounds.getHeight() + 2e-6);
        if (EdgeSegment.segmentOf(seg2).intersects(bounds)) {
          // Example: with edge A routed and not fixed and neither A nor B flagged, A is added and
          // flagged and B is left unmarked.
          if (edgeIsRouted.getBool(EdgeSegment.edgeOf(seg1)) &&
            !RouterState.isFixed(state, EdgeSegment.edgeOf(seg1))) {
            if (edgeToReroute.getBool(EdgeSegment.edgeOf(seg1)) ||
                edgeToReroute.getBool(EdgeSegment.edgeOf(seg2)))
              break sharedEnd; // only one edge of an edge pair will be rerouted
            rerouteEdges.add(EdgeSegment.edgeOf(seg1));
            edgeToReroute.setBool(EdgeSegment.edgeOf(seg1), true);
            if (!abort) break sharedEnd;
            }
          // The second edge is considered only when the first was not marked, and only if neither
          // edge is flagged yet.
          if (edgeIsRouted.getBool(EdgeSegment.edgeOf(seg2)) &&
              !RouterState.isFixed(state, EdgeSegment.edgeOf(seg2)) &&
              !(edgeToReroute.getBool(EdgeSegment.edgeOf(seg1)) ||
                edgeToReroute.getBool(EdgeSegment.edgeOf(seg2)))) {
            rerouteEdges.add(EdgeSegment.edgeOf(seg2));
            edgeToReroute.setBool(EdgeSegment.edgeOf(seg2), true);
            }
          }
        }
      }
    // increase the weights of both edges if the segments intersect
    Point2D2 endPoint = PathSegment.intersection(EdgeSegment.segmentOf(seg1), EdgeSegment.segmentOf(seg2));
    if (endPoint != null) {
      if (RouterState.isParallel(state, seg1, seg2)) {
        // parallel segments should trigger rerouting
        EdgeWeightHolder.increment((EdgeWeightHolder) edgeRerouteWeight.get(EdgeSegment.edgeOf(seg1)));

         // Edges that are unrouted, fixed or already flagged keep only the raised weight and are
         // not marked again.
         if (!edgeIsRouted.getBool(EdgeSegment.edgeOf(seg1)) ||
             RouterState.isFixed(state, EdgeSegment.edgeOf(seg1)) ||
             edgeToReroute.getBool(EdgeSegment.edgeOf(seg1)))
           return;
         rerouteEdges.add(EdgeSegment.edgeOf(seg1));
         edgeToReroute.setBool(EdgeSegment.edgeOf(seg1), true);
         if (!abort) return;
        }
      EdgeWeightHolder.increment((EdgeWeightHolder) edgeRerouteWeight.get(EdgeSegment.edgeOf(seg1)));
      EdgeWeightHolder.increment((EdgeWeightHolder) edgeRerouteWeight.get(EdgeSegment.edgeOf(seg2)));
      }
    }
}
