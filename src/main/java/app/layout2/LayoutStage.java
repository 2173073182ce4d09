/*
 * Splits a graph's nodes into count collections. selectNodes lets the partitioner fill
 * partitionIds, passing it the host helper's layer, order, port-constraint and port-group maps
 * along with the inherited in and out nodes, and then puts nodes into the collection at their id.
 * Layout is forwarded to the host, canLayout always accepts, and draw does nothing.
 */
package app.layout2;

import app.graph.IntMap;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.Keys;
import app.layout.PortConstraintKeys;

final class LayoutStage extends CompositeSelector implements Keys {
   NodePartitioner partitioner;
   Object settings;
   private final StageHost host;

   public LayoutStage(StageHost host, NodePartitioner partitioner) {
      super(host);
      this.host = host;
      this.partitioner = partitioner;
   }

   public NodeCollection[] selectNodes(AbstractGraphLayout graph, IntMap partitionIds, int count) {
      int spacing = Guard.BREAK_FLAG;
      // The partitioner must leave ids from 0 to count - 1 on the graph's nodes; any other id
      // makes the array access below throw.
      this.partitioner.partition(this.settings, graph, partitionIds, count, this.inNodes, this.outNodes, StageHost.helper(this.host).getNodeMap(LAYER_KEY), StageHost.helper(this.host).getNodeMap(ORDER_KEY), StageHost.helper(this.host).getNodeMap(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY), StageHost.helper(this.host).getNodeMap(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY), StageHost.helper(this.host).getNodeMap(PortConstraintKeys.SOURCE_GROUP_KEY), StageHost.helper(this.host).getNodeMap(PortConstraintKeys.TARGET_GROUP_KEY));
      NodeCollection[] nodeLists = new NodeCollection[count];
      int i = 0;

      while(true) {
         if (i < nodeLists.length) {
            // All collections are created up front, so a partition with no nodes still gets an
            // empty collection rather than null.
            nodeLists[i] = new NodeCollection();
            ++i;
            if (spacing == 0) {
               continue;
            }
         }

         NodeCursor nodes = graph.nodeCursor();

         while(nodes.hasNext()) {
            if (spacing != 0) {
               return nodeLists;
            }
            nodeLists[partitionIds.getInt(nodes.current())].add(nodes.current());
            nodes.next();
            if (spacing != 0) {
               break;
            }
         }

         return nodeLists;
      }
   }

   public void draw(AbstractGraphLayout graph, NodeCollection[] nodes, NodeMap nodes2group) {
   }

   public boolean canLayout(AbstractGraphLayout graph) {
      return true;
   }

   public void doLayout(AbstractGraphLayout graph) {
      this.host.doLayout(graph);
   }
}
