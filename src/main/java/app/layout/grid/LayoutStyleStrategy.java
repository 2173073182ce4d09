package app.layout.grid;

import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.util.DataProviders;

class LayoutStyleStrategy extends BaseStrategy {
   private final Object style;
   
   LayoutStyleStrategy(Object style) {
      this.style = style; 
   }

   /**
    * The level is set on the spec before choosing. Modes 0 and 4 get HaloLayouter; chooseMode
    * yields only 0, 4 or 1, so PartialEdgeRouter serves mode 1.
    */
   protected RoutingCallback createLayouter(AbstractGraphLayout graph, RouteSpec spec) {
      final byte mode = chooseMode(graph);
      spec.setLevel(mode);
      if (mode != 0 && mode != 4) {
         return new PartialEdgeRouter();
      }
      return new HaloLayouter(style);
   }

   static byte chooseMode(AbstractGraphLayout graph) {
      // Both checks get a map that answers TRUE for every key.
      NodeMap map = DataProviders.get(Boolean.TRUE);
      if (isStraight(graph, map)) {
         return 0;
      }
      if (isOrthogonal(graph, map)) {
         return 4;
      }
      return 1;
   }
}
