/*
 * Priority queue of pending nodes in which a node may depend on a host node, looked up in
 * nodeById, that lives in the order graph. A node is eligible only when it has no host or its host
 * has no edges left in that graph. Taking the next node picks the eligible one with the lowest
 * priority, breaks ties by larger width times height, and then removes the picked node's host from
 * the order graph. Hosts without edges are dropped from readyList and from the order graph during
 * each selection.
 */
package app.layout.grid;

import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;
import app.util.Maps;
import app.util.queue.Queue;

/**
 * Work queue of pending nodes, ordered by their assigned priority.
 */
class NodeQueue implements Queue
{
   private NodeCollection pending;
   /**
    * Priority of each pending node, set by addPending and setAssignment.
    */
   private IntMap assigned;
   /**
    * Graph of hosts; a host's degree in this graph decides whether the nodes that depend on it are
    * eligible.
    */
   private Graph order;
   private AbstractGraphLayout graph;
   
   // host of each node
   private IntMap nodeById;
   // hosts, sorted by NodeOrder
   private NodeCollection readyList;

   NodeQueue(AbstractGraphLayout graph, Graph order, 
         IntMap externalId2Segment, NodeCollection readyList) 
   {
      this.graph = graph;
      this.order = order;
      this.nodeById = externalId2Segment;
      this.pending = new NodeCollection();
      this.assigned = Maps.createIntMap();
      this.readyList = readyList;
      
      // readyList is sorted only here, by ConstraintOrder over the order graph.
      this.readyList.sort(new ConstraintOrder(order));
   }

   public boolean isPendingEmpty() {
      return pending.isEmpty();
   }
   
   public boolean isPending(Node2 n) {
      return pending.contains(n);
   }
   
   public void addPending(Node2 n, int id) {
      pending.add(n);
      assigned.put(n, id);
   }
   
   public Node2 selectNext() {
      // Returns null only when nothing is pending; when nodes are pending but none is eligible,
      // the method throws instead.
      if (isPendingEmpty())
         return null;
      int minPriority = Integer.MAX_VALUE;
      // hosts without edges are taken out of the list and the graph
      for (NodeCursor nc = readyList.nodes(); nc.ok(); nc.next()) {
         Node2 host = nc.current();
         // Edgeless hosts leave both readyList and the order graph before any candidates are
         // checked.
         if (host.degree() == 0) 
         {
            readyList.removeCursor(nc);
            order.removeNode(host);
         }
      }

      Node2 candidate = null;
      double minPortCount = 0;
      
      for (NodeCursor nc = pending.nodes(); nc.ok(); nc.next()) {
         Node2 n = nc.current();
         
         // Node area breaks ties: at equal priority 3, a 10x20 node (area 200) wins over a 10x10
         // node (area 100).
         double portCount = graph.getWidth(n) * graph.getHeight(n);
         int index = getAssignment(n);
         Node2 host = (Node2)nodeById.get(n);
         // only nodes without a host or with a host that has no edges left
         if (host == null || host.degree() == 0) {
            // A strictly lower priority always wins; at equal priority only a strictly larger area
            // replaces the candidate, so among equal areas the first node in pending order stays.
            if (minPriority > index || minPriority == index && portCount > minPortCount) {
               minPriority = index;
               candidate = n;
               minPortCount = portCount;
            }
         }
      }
      if (candidate == null) {
         throw new RuntimeException("Found no valid element!");
      }
      return candidate;
   }
   
   public Node2 pollNext() {
      Node2 n = selectNext();
      pending.remove(n);
      Node2 segment = (Node2)nodeById.get(n);
      // The taken node's host leaves the order graph, so later selections work on the graph
      // without it.
      if (segment != null && order.contains(segment)) order.removeNode(segment);
      return n;
   }
   
   public void setAssignment(Node2 n, int id) {
      assigned.put(n, id);
   }
   
   public void clearAll() {
      pending.clear();
      // The priority map is replaced rather than cleared; readyList and the order graph are left
      // as they are.
      assigned = Maps.createIntMap(); 
   }
   
   public int getAssignment(Node2 n) {
      return assigned.getInt(n);
   }
   
   public void reset() {
      clearAll();
   }   

   /**
    * The Queue methods from here on are aliases for the named operations above, and reset, clear
    * and dispose all end in clearAll.
    */
   public void add(Node2 n, int priority) {
      addPending(n, priority);
   }

   public Node2 removeMin() {
      return pollNext();
   }

   public boolean contains(Node2 n) {
      return isPending(n);
   }

   public int getPriority(Node2 n) {
      return getAssignment(n);
   }

   public void setPriority(Node2 n, int priority) {
      setAssignment(n, priority);
   }

   public boolean isEmpty() {
      return isPendingEmpty();
   }

   public void clear() {
      clearAll();
   }

   public void dispose() {
      reset();
   }
}
