package app.layout2;

import java.util.HashMap;
import java.util.Iterator;

import app.graph.Graph;
import app.graph.ItemList;
import app.util.ForwardingMap;
import layout.hierarchic.sameLayer.Constraint;
import layout.hierarchic.sameLayer.ConstraintFactory;

/**
 * Collects layer constraints for the nodes of a graph and registers them on the graph under
 * {@link ConstraintFactory#MEMENTO_KEY}, where {@link ConstraintLayering} reads them. Nodes are
 * named by their {@link app.layout.Keys#NODE_ID_KEY} value, or by the node itself when the graph
 * has no such map.
 * <p>
 * The memento maps a node key to the list of constraints on that node; the provider on the graph
 * answers the memento for any key.
 */
public class DefaultLayerConstraintFactory implements ConstraintFactory {
   private final Graph graph;
   private final HashMap lists = new HashMap();
   private final ForwardingMap memento = new ForwardingMap() {
      public Object get(Object key) {
         return lists.get(key);
      }
   };

   public DefaultLayerConstraintFactory(Graph graph) {
      this.graph = graph;
      graph.addDataProvider(MEMENTO_KEY, new ForwardingMap() {
         public Object get(Object key) {
            return memento;
         }
      });
   }

   public Object getMemento() {
      return this.memento;
   }

   /**
    * Drops every constraint and takes the memento off the graph.
    */
   public void clear() {
      this.lists.clear();
      this.graph.removeDataProvider(MEMENTO_KEY);
   }

   /**
    * Puts node b into the layer of node a.
    */
   public Constraint addConstraint(Object a, Object b) {
      return add(b, new TypedValue((byte)0, a, 0));
   }

   /**
    * Same as {@link #addConstraint(Object, Object)}.
    */
   public Constraint addPairConstraint(Object a, Object b) {
      return addConstraint(a, b);
   }

   /**
    * Puts node b at least distance layers below node a.
    */
   public Constraint addPairIndexed(Object a, Object b, int distance) {
      return addRangeConstraint(a, b, distance, 1);
   }

   /**
    * Puts node b at least distance layers above node a.
    */
   public Constraint addIndexedConstraint(Object a, Object b, int distance) {
      return addPairRange(a, b, distance, 0);
   }

   /**
    * Puts node b at least distance layers below node a; the weight says how strongly b is pulled
    * back towards that distance.
    */
   public Constraint addRangeConstraint(Object a, Object b, int distance, int weight) {
      return add(b, new TypedValue((byte)1, a, distance, weight));
   }

   /**
    * Puts node b at least distance layers above node a; the weight is kept with the constraint.
    */
   public Constraint addPairRange(Object a, Object b, int distance, int weight) {
      return add(b, new TypedValue((byte)-1, a, distance, weight));
   }

   /**
    * Puts the node into the first layer when first is {@link Boolean#TRUE}, and into the last layer
    * otherwise.
    */
   public Constraint addOrderedConstraint(Object node, Object first) {
      return add(node, new TypedValue(Boolean.TRUE.equals(first) ? (byte)2 : (byte)-2, null, 0));
   }

   /**
    * Returns the first constraint on the node, or null.
    */
   public Constraint getConstraint(Object node) {
      ItemList list = (ItemList)this.lists.get(node);
      return list == null || list.isEmpty() ? null : (Constraint)list.first();
   }

   /**
    * Removes a constraint this factory returned; returns it, or null if it was not found.
    */
   public Constraint removeConstraint(Object constraint) {
      for (Iterator it = this.lists.values().iterator(); it.hasNext();) {
         if (((ItemList)it.next()).remove(constraint)) {
            return (Constraint)constraint;
         }
      }
      return null;
   }

   /**
    * Removes every constraint on the node.
    */
   public void release(Object node) {
      this.lists.remove(node);
   }

   private Constraint add(Object node, TypedValue constraint) {
      ItemList list = (ItemList)this.lists.get(node);
      if (list == null) {
         list = new ItemList();
         this.lists.put(node, list);
      }
      list.add(constraint);
      return constraint;
   }
}
