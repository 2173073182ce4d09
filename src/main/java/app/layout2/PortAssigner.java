/*
 * Translates per-edge port collections into the port constraints a delegate layout reads, for the
 * duration of one delegate run. doLayout saves the graph's current source and target constraint
 * maps, registers fresh edge maps under the same keys, fills them per edge through resolvePort,
 * runs the delegate, then puts the saved maps back or removes the keys and disposes the temporary
 * maps. An existing constraint for an edge wins; a port is consulted only when the edge's
 * collection holds exactly one.
 */
package app.layout2;

import java.util.Collection;

import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeMap;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.DelegatingLayoutStage;
import app.layout.FixableFlag;
import app.layout.Port;
import app.layout.PortConstraintKeys;
import app.layout.PortSideProvider;

class PortAssigner extends DelegatingLayoutStage {
   /**
    * Side passed to the port lookups; taken from the delegate when it is a PortSideProvider,
    * otherwise kept from earlier runs, starting at 0.
    */
   private byte portSide = 0;

   public boolean canLayout(AbstractGraphLayout graph) {
      return true;
   }

   public void doLayout(AbstractGraphLayout graph) {
      int count = Guard.BREAK_FLAG;
      if (this.getDelegate() instanceof PortSideProvider) {
         this.portSide = ((PortSideProvider)this.getDelegate()).portSide();
      }

      NodeMap sources = graph.getNodeMap(Port.SOURCE_KEY);
      NodeMap targets = graph.getNodeMap(Port.TARGET_KEY);
      // With neither port map present the delegate lays out the graph as is.
      if (sources == null && targets == null) {
         this.getDelegate().doLayout(graph);
         if (count == 0) {
            return;
         }
      }

      // Read before the temporary maps replace them under the same keys, so they can be restored
      // afterwards.
      NodeMap sourceRouters = graph.getNodeMap(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
      NodeMap targetRouters = graph.getNodeMap(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
      EdgeMap oldSource = graph.createEdgeMap();
      graph.setProperty(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, oldSource);
      EdgeMap oldTarget = graph.createEdgeMap();
      graph.setProperty(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY, oldTarget);
      EdgeCursor edges = graph.edgeCursor();

      while(true) {
         if (edges.hasNext()) {
            Edge e = edges.current();
            oldSource.set(e, this.resolvePort(e, true, sourceRouters, targetRouters, sources, targets, graph));
            oldTarget.set(e, this.resolvePort(e, false, sourceRouters, targetRouters, sources, targets, graph));
            edges.next();
            if (count != 0) {
               break;
            }
            continue;
         }

         this.getDelegate().doLayout(graph);
         break;
      }

      // Restores the original source map, or removes the key if the graph had none, so the
      // temporary map is no longer registered when it is disposed.
      if (sourceRouters != null) {
         graph.setProperty(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, sourceRouters);
         if (count != 0) {
            graph.removeProperty(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
         }
      } else {
         graph.removeProperty(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
      }

      graph.disposeEdgeMap(oldSource);
      if (targetRouters != null) {
         graph.setProperty(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY, targetRouters);
         if (count != 0) {
            graph.removeProperty(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
         }
      } else {
         graph.removeProperty(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
      }

      graph.disposeEdgeMap(oldTarget);
   }

   private FixableFlag resolvePort(Edge e, boolean isSource, NodeMap sourceRouters, NodeMap targetRouters, NodeMap sources, NodeMap targets, AbstractGraphLayout graph) {
      FixableFlag router = null;
      if (isSource && sourceRouters != null) {
         router = (FixableFlag)sourceRouters.get(e);
      } else if (!isSource && targetRouters != null) {
         router = (FixableFlag)targetRouters.get(e);
      }

      // Collections that are missing, empty or hold several ports give no constraint and leave the
      // edge's end point as it is.
      if (router == null) {
         if (isSource && sources != null) {
            Collection c = (Collection)sources.get(e);
            if (c == null || c.size() != 1) {
               return router;
            }

            Port n = (Port)c.iterator().next();
            // A port with a position also moves the edge's source point to that position as seen
            // from portSide; this change stays on the graph after doLayout.
            if (n.hasPosition()) {
               double x = n.xOf(this.portSide);
               double y = n.yOf(this.portSide);
               graph.setSourcePoint(e, new Point2D2(x, y));
            }

            router = n.routeFor(this.portSide);
            if (Guard.BREAK_FLAG == 0) {
               return router;
            }
         }

         if (!isSource && targets != null) {
            Collection c = (Collection)targets.get(e);
            if (c == null || c.size() != 1) {
               return router;
            }

            Port n = (Port)c.iterator().next();
            if (n.hasPosition()) {
               double x = n.xOf(this.portSide);
               double y = n.yOf(this.portSide);
               graph.setTargetPoint(e, new Point2D2(x, y));
            }

            router = n.routeFor(this.portSide);
         }
      }

      return router;
   }
}
