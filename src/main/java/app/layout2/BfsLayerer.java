/*
 * Assigns layer ids by a traversal that starts from a set of core nodes, then reverses each edge
 * running from a higher to a lower layer id and records it in the edge group. The core nodes are
 * the nodes flagged in the boolean map under CORE_NODES_KEY, or else they are picked per connected
 * component. apply hands placement to a LayeredPlacer that calls back into this object as its
 * NodeAction.
 */
package app.layout2;

import app.algo.GraphConnectivity;
import app.algo.Traversal;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.IntMap;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import layout.hierarchic.sameLayer.LayerList;
import layout.hierarchic.sameLayer.LayoutDataStore;
import layout.hierarchic.sameLayer.LayeredPlacer;
import layout.hierarchic.sameLayer.NodeAction;

public class BfsLayerer implements Layerer, NodeAction {
   public static final Object CORE_NODES_KEY = "y.layout.hierarchic.BFSLayerer.CORE_NODES";

   public int assignLayers(AbstractGraphLayout g, IntMap ints, EdgeGroup group) {
      // An empty graph returns 0 without touching the layer map or the edge group.
      if (g.isEmpty()) {
         return 0;
      } else {
         NodeMap coreIds = g.getNodeMap(CORE_NODES_KEY);
         NodeCollection coreNodes = new NodeCollection();
         if (coreIds != null) {
            for(NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
               if (coreIds.getBool(nc.node())) {
                  coreNodes.add(nc.node());
               }
            }
         }

         // Core nodes are chosen automatically only when no node is flagged, which includes the
         // case where the map is absent.
         boolean autoCoreNodes = coreNodes.isEmpty();
         if (autoCoreNodes) {
            // without marked core nodes, every component contributes its sources (or its first node)
            NodeCollection[] components = GraphConnectivity.components(g);
            for(int i = 0; i < components.length; ++i) {
               NodeCollection component = components[i];
               boolean coreFound = false;

               for(NodeCursor nc = component.nodeCursor(); nc.ok(); nc.next()) {
                  if (nc.node().inDegree() == 0) {
                     coreNodes.add(nc.node());
                     coreFound = true;
                  }
               }

               if (!coreFound) {
                  coreNodes.add(component.firstNode());
               }
            }
         }

         NodeCollection[] layer = Traversal.sort(g, coreNodes, ints);
         // The group is cleared first, so after the call it holds exactly the edges reversed
         // below.
         group.clear();
         EdgeCursor ec = g.edges();

         while(ec.ok()) {
            Edge e = ec.edge();
            // Example: layer ids 3 and 1 cause the edge to be reversed and added to the group; an
            // edge between equal ids keeps its direction.
            if (ints.getInt(e.source()) > ints.getInt(e.target())) {
               group.add(e);
               g.reverseEdge(e);
            }

            ec.next();
         }

         // The layer count is the number of collections that Traversal.sort returned.
         return layer.length;
      }
   }

   public void apply(AbstractGraphLayout g, LayerList layerList, LayoutDataStore lc) {
      (new LayeredPlacer(this)).apply(g, layerList, lc);
   }
}
