/*
 * Configures and runs a RouterState as a routing callback. onRouteReady sets spacing and the
 * descriptor kind by level, and onRouteReadyWithMap runs the router over the graph of a RouteSpec.
 * For marked specs it first installs temporary providers: a per-edge descriptor map, plus source
 * and target side maps that are combined with any existing port constraints. It fills the side
 * maps for routable edges that have enough horizontal gap, routes, and then puts back the
 * providers it replaced. The RouterState is one field used by both methods, so settings made in
 * onRouteReady carry into the next routing run.
 */
package app.layout.grid;

import app.geom.DoubleRect;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.IntMap;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.FixableFlag;
import app.layout.ItemKey;
import app.layout.Keys;
import app.layout.Port;
import app.layout.PortConstraintKeys;
import app.route.connector.VertexState;
import app.route.connector.RouterState;
import app.util.ForwardingMap;
import app.util.Maps;

class PartialEdgeRouter implements RoutingCallback {
   private final RouterState layouter = new RouterState();

   /**
    * Returns the shared router itself, so anything set through these keys reaches the same
    * instance that later runs doLayout.
    */
   public Keys getSink() {
      return this.layouter;
   }

   PartialEdgeRouter() {
      // Fixes the data-provider key that the router reads; it is set once here and never changed
      // afterwards.
      this.layouter.setDataProviderKey("y.layout.partial.PartialLayouter.ROUTE_EDGE_DPKEY");
   }

   /**
    * Level 0 sets the descriptor kind to 0 and level 4 sets it to 1; other levels keep the
    * current kind.
    */
   public void onRouteReady(RouteSpec spec) {
      // Router spacing is reset on every call, and the descriptor spacing ends at 5.0 whatever the
      // level.
      this.layouter.setSpacing(4.0D);
      VertexState descriptor = this.layouter.getDescriptor();
      if (spec.getLevel() == 0) {
         descriptor.setKind((byte) 0);
         if (!Config.debugFlag) {
            descriptor.setSpacing(5.0D);
            return;
         }
      }

      if (spec.getLevel() == 4) {
         descriptor.setKind((byte) 1);
      }

      descriptor.setSpacing(5.0D);
   }

   public void onRouteReadyWithMap(RouteSpec spec, NodeMap routable) {
      boolean debug = Config.debugFlag;
      AbstractGraphLayout graph = spec.getContext();
      NodeMap sourceConstraints = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
      NodeMap targetConstraints = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
      NodeMap sourceGroups = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_KEY);
      NodeMap targetGroups = graph.getDataProvider(PortConstraintKeys.TARGET_GROUP_KEY);
      NodeMap descriptors = graph.getDataProvider("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");
      NodeMap restoreCheck;
      route:
      {
         // Only marked specs get the temporary providers. Unmarked specs are routed with the
         // graph's providers untouched and return right after the layout.
         if (spec.isMarked()) {
            NodeMap routeFlags = graph.getDataProvider(Config.ROUTE_FLAG_KEY);
            // Two separate copies of the current descriptor act as defaults, one shared by flagged
            // edges and one by the rest, so the router's changes to one group's descriptor do not
            // reach the other.
            VertexState routedDescriptor = this.layouter.getDescriptor().copy();
            VertexState otherDescriptor = routedDescriptor.copy();
            IntMap edgeDescriptors = Maps.createIntMap();
            // Replaces the graph's descriptor provider for this run; the original stays in
            // descriptors and is set again at the end.
            graph.setDataProvider("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY", edgeDescriptors);
            IntMap sourceSides = Maps.createIntMap();
            IntMap targetSides = Maps.createIntMap();
            // When the graph already has source constraints, the new side map is wrapped together
            // with them rather than replacing them outright.
            graph.setDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, sourceConstraints == null ? sourceSides : new ForwardingMap(sourceSides, sourceConstraints));
            graph.setDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY, targetConstraints == null ? targetSides : new ForwardingMap(targetSides, targetConstraints));
            EdgeCursor edges = graph.getEdgeCursor();

            while (edges.valid()) {
               Edge edge = edges.current();
               restoreCheck = routeFlags;
               if (debug) {
                  break route;
               }

               // An edge counts as routed when there is no flag provider at all, or when its flag
               // is true.
               int routed = routeFlags != null && !routeFlags.getBool(edge) ? 0 : 1;
               VertexState edgeDescriptor;
               if (descriptors == null || descriptors.get(edge) == null) {
                  edgeDescriptor = routed != 0 ? routedDescriptor : otherDescriptor;
                  if (debug) {
                     edgeDescriptor = ((VertexState) descriptors.get(edge)).copy();
                  }
               } else {
                  // Edges with their own descriptor get a copy of it, so the router never alters
                  // the objects held by the original provider.
                  edgeDescriptor = ((VertexState) descriptors.get(edge)).copy();
               }

               edgeDescriptors.put(edge, edgeDescriptor);
               // The minimum horizontal gap needed before sides are set is the edge width plus
               // spacing plus 5, plus the facing insets of the two end nodes. For example, width 1
               // and spacing 5 give 11; source right 10 and target left 4 raise this to 25 when
               // the source centre has the smaller y.
               double required = edgeDescriptor.getWidth() + edgeDescriptor.getSpacing() + 5.0D;
               ItemKey sourceKey = ItemKey.forNode(graph, edge.getSource());
               ItemKey targetKey = ItemKey.forNode(graph, edge.getTarget());
               if (graph.getCenterY(edge.getSource()) < graph.getCenterY(edge.getTarget())) {
                  required += sourceKey.right + targetKey.left;
                  if (debug) {
                     required += sourceKey.left + targetKey.right;
                  }
               } else {
                  required += sourceKey.left + targetKey.right;
               }

               // Sides are set only for edges that are routable in this pass, flagged, and whose
               // ends are at least the required gap apart horizontally.
               if (routable.getBool(edge) && routed != 0 && edgeClearance(edge, graph) >= required) {
                  byte downward = 0;
                  if (graph.getCenterY(edge.getSource()) < graph.getCenterY(edge.getTarget())) {
                     downward = 1;
                  }

                  // Ends with a fixed port or a fixed group keep their own constraint, and no side
                  // entry is written for them.
                  if (!Config.isPortFixed(edge, sourceConstraints) && !Config.isGroupFixed(edge, sourceGroups)) {
                     // Source and target get opposite side values, chosen by which end's centre
                     // has the smaller y.
                     sourceSides.put(edge, FixableFlag.of(downward != 0 ? (byte) 2 : (byte) 1));
                  }

                  if (!Config.isPortFixed(edge, targetConstraints) && !Config.isGroupFixed(edge, targetGroups)) {
                     targetSides.put(edge, FixableFlag.of(downward != 0 ? (byte) 1 : (byte) 2));
                  }
               }

               edges.next();
               if (debug) {
                  break;
               }
            }
         }

         this.layouter.setMode((byte) 2);
         this.layouter.doLayout(graph);
         if (!spec.isMarked()) {
            return;
         }

         // Providers are restored one by one. Each temporary provider is removed, and the original
         // is set again only if there was one, so a graph that had no provider ends with none.
         graph.removeDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
         restoreCheck = sourceConstraints;
      }

      if (restoreCheck != null) {
         graph.setDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, sourceConstraints);
      }

      graph.removeDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
      if (targetConstraints != null) {
         graph.setDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY, targetConstraints);
      }

      graph.removeDataProvider("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");
      if (descriptors != null) {
         graph.setDataProvider("y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY", descriptors);
      }
   }

   // horizontal gap between the end nodes of the edge, 0 if they overlap
   private static double edgeClearance(Edge edge, AbstractGraphLayout graph) {
      DoubleRect sourceRect = graph.getNodeRect(edge.getSource());
      DoubleRect targetRect = graph.getNodeRect(edge.getTarget());
      // For example, a source at x 0 with width 10 and a target at x 25 give 15. A target lying to
      // the left is measured the other way, and overlapping or touching spans give 0.
      if (sourceRect.getX() + sourceRect.getWidth() < targetRect.getX()) {
         return targetRect.getX() - (sourceRect.getX() + sourceRect.getWidth());
      } else {
         return targetRect.getX() + targetRect.getWidth() < sourceRect.getX() ? sourceRect.getX() - (targetRect.getX() + targetRect.getWidth()) : 0.0D;
      }
   }
}
