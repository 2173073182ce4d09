/*
 * Base class for node placers whose subclasses supply a mode for each child and a result for each
 * node. setupNode walks a node's outgoing edges and reports computeMode for each target to the
 * given consumer. place stores the current and previous value maps and the layout, then calls
 * computeValue. Both methods clear these shared fields in finally blocks, so getPrevious,
 * getCurrent and context work only inside computeMode or computeValue.
 */
package app.layout.tree;

import app.graph.Consumer;
import app.graph.Edge;
import app.graph.Node2;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;

public abstract class AbstractValueComputer implements NodePlacer, Cloneable {
   NodeMap previousValues;
   NodeMap currentValues;
   protected AbstractGraphLayout context;

   /**
    * Returns no callback, so this placer adds no step before placement.
    */
   public LayoutCallback createContext(PlacementContext z, AbstractGraphLayout inputGraph, Node2 rootNode) {
      return null;
   }

   protected LayoutResult getPrevious(Node2 node) {
      return (LayoutResult)this.previousValues.get(node);
   }

   protected LayoutResult getCurrent(Node2 node) {
      return (LayoutResult)this.currentValues.get(node);
   }

   public void setupNode(Node2 node, Consumer modes) {
      // The context comes from the node's own layout so that computeMode can read it during the
      // loop.
      this.context = (AbstractGraphLayout)node.getLayout();

      try {
         for(Edge outEdge = node.firstOutEdge(); outEdge != null; outEdge = outEdge.nextEdge()) {
            Node2 outNode = outEdge.getTarget();
            byte mode = this.computeMode(outNode);
            modes.accept(outNode, mode);
         }
      } finally {
         this.context = null;
      }

   }

   protected abstract byte computeMode(Node2 node);

   protected abstract LayoutResult computeValue(Node2 node, byte mode);

   public LayoutResult place(NodeMap current, NodeMap previous, AbstractGraphLayout inputGraph, Node2 node, byte mode) {
      this.previousValues = previous;
      this.currentValues = current;
      this.context = inputGraph;

      try {
         LayoutResult result = this.computeValue(node, mode);
         return result;
      } finally {
         this.previousValues = null;
         this.currentValues = null;
         this.context = null;
      }
   }

   /**
    * Shallow copy via Object.clone; the map and context fields are shared, and outside setupNode
    * and place they are null.
    */
   public Object clone() {
      try {
         return super.clone();
      } catch (CloneNotSupportedException e) {
         throw new RuntimeException(e.toString());
      }
   }
}
