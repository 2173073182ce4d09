/*
 * Node placer that wraps a node's current value in a NodeWrapper and applies constraints chosen by
 * two inputs: the mode passed to place and a FixableFlag read from the node's parent edge. The
 * outer switch picks a constraint pattern for modes 0 to 3. The inner switch adds flag-specific
 * constraints at index 0, and then one call at index 1 follows for that mode. Every path ends with
 * finish and commit and returns the wrapper's layer.
 */
package app.layout.tree;

import app.graph.Consumer;
import app.graph.Edge;
import app.graph.Node2;
import app.graph.NodeMap;
import app.layout.FixableFlag;
import app.layout.AbstractGraphLayout;

public class BasicComputer implements NodePlacer {
   public LayoutCallback createContext(PlacementContext z, AbstractGraphLayout inputGraph, Node2 rootNode) {
      return null;
   }

   public void setupNode(Node2 node, Consumer modes) {
   }

   public LayoutResult place(NodeMap currentValueMap, NodeMap previousValueMap, AbstractGraphLayout inputGraph, Node2 node, byte mode) {
      LayoutResult outputResult = (LayoutResult)currentValueMap.get(node);
      NodeWrapper wrapper = new NodeWrapper(PlacementConfig.DEFAULT, outputResult);
      ConstraintSet locker = new ConstraintSet(wrapper, wrapper);
      wrapper.finish();
      Edge rootEdge = node.parentEdge();
      FixableFlag flag;
      // A root node, or a parent edge with no flag, falls back to flag value 0, which matches no
      // inner case in modes 0 to 2, so only the index-1 call applies.
      if (rootEdge != null) {
         flag = FixableFlag.forTarget(inputGraph, rootEdge);
         if (flag == null) {
            flag = FixableFlag.of((byte)0);
         }
      } else {
         flag = FixableFlag.of((byte)0);
      }

      switch(mode) {
      case 0:
         switch(flag.getValue()) {
         case 2:
            locker.fix(0, true);
            locker.restrict(0, true);
            break;
         case 4:
            locker.restrict(0, true);
            break;
         case 8:
            locker.require(0, true);
         }

         locker.seal(1);
         wrapper.finish();
         wrapper.commit();
         return wrapper.getLayer();
      // For example, mode 1 with flag 8 runs require(0, true), then bind(0, true), then fix(1).
      case 1:
         switch(flag.getValue()) {
         case 1:
            locker.bind(0, true);
            break;
         case 2:
            locker.fix(0, true);
            break;
         case 8:
            locker.require(0, true);
            locker.bind(0, true);
         }

         locker.fix(1);
         wrapper.finish();
         wrapper.commit();
         return wrapper.getLayer();
      case 2:
         switch(flag.getValue()) {
         case 1:
            locker.bind(0, true);
            locker.require(1, true);
            break;
         case 4:
            locker.restrict(0, true);
            break;
         case 8:
            locker.require(0, true);
         }

         locker.relax(1);
         wrapper.finish();
         wrapper.commit();
         return wrapper.getLayer();
      // Mode 3 binds index 1 in every case; flags 1, 2 and 4 first add index-0 constraints, while
      // flag 8 falls to default like flag 0.
      case 3:
         switch(flag.getValue()) {
         case 1:
            locker.bind(0, true);
            locker.bind(1);
            break;
         case 2:
            locker.fix(0, true);
            locker.bind(1);
            break;
         case 4:
            locker.restrict(0, true);
            locker.bind(0, true);
            locker.bind(1);
            break;
         default:
            locker.bind(1);
         }

         wrapper.finish();
         wrapper.commit();
         return wrapper.getLayer();
      // Modes outside 0 to 3 return the wrapped value with no constraints added.
      default:
         wrapper.finish();
         wrapper.commit();
         return wrapper.getLayer();
      }
   }
}
