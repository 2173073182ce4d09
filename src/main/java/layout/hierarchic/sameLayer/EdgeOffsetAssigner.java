/*
 * Assigns end offsets to edges that run against their layer direction. assignEdgeOffsets first
 * records each node's layer number. For every edge whose signed weight disagrees with its layer
 * delta, it then builds a FixableFlag for each end not marked non-default and passes it to the
 * OffsetSink. When that end carries an enabled side-255 port, the port's offsets are also written
 * to the layout as the source or target point. Mode and option are only passed on to the port
 * offset queries.
 */
package layout.hierarchic.sameLayer;

import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.IntMap;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.FixableFlag;
import app.layout.Port;
import app.layout2.LayoutKeys;
import app.util.Maps;
import java.util.Collection;

class EdgeOffsetAssigner {
   static void assignEdgeOffsets(AbstractGraphLayout layout, LayerList layers, LayoutDataStore dataMap, OffsetSink sink, byte mode, int option) {
      boolean flag = HierarchicLayouter.flag;
      // Layer number per node, which isFlippedEdge reads to compute layer deltas.
      IntMap layerIndex = Maps.createIntMap();
      int layer = 0;

      while(layer < layers.size()) {
         for(NodeCursor nodes = layers.getNode(layer).getData().nodes(); nodes.valid(); nodes.next()) {
            layerIndex.setInt(nodes.node(), layer);
         }

         ++layer;
         if (flag) {
            break;
         }
      }

      // Optional per-edge weights; when the layout supplies none, every edge counts with weight 1.
      NodeMap weights = layout.getDataMap(LayoutKeys.EDGE_WEIGHT);
      EdgeCursor edges = layout.getEdges();

      while(edges.valid()) {
         Edge edge = edges.edge();
         if (isFlippedEdge(edge, layerIndex, dataMap, weights)) {
            LayoutDataProvider data = dataMap.getData(edge);
            double weight = signedWeight(edge, dataMap, weights);
            // An end is written only if its flag is fixed, or if it has no flag and either no
            // ports or a single side-255 port.
            if (!hasNonDefaultEdge(data, true)) {
               sink.setOffset(edge, true, computeEdgeOffset(data, true, layout, edge, mode, option, weight));
            }

            if (!hasNonDefaultEdge(data, false)) {
               sink.setOffset(edge, false, computeEdgeOffset(data, false, layout, edge, mode, option, weight));
            }
         }

         edges.next();
         if (flag) {
            break;
         }
      }
   }

   private static FixableFlag computeEdgeOffset(LayoutDataProvider data, boolean source, AbstractGraphLayout layout, Edge edge, byte mode, int option, double weight) {
      // The type code depends on the end and the sign: a positive weight gives 2 at the source and
      // 1 at the target, and a zero or negative weight gives the reverse.
      byte type = (byte)(source ? (weight > 0.0 ? 2 : 1) : (weight > 0.0 ? 1 : 2));
      FixableFlag endFlag = source ? data.getSourceFlag() : data.getTargetFlag();
      // An existing end flag keeps its fixed state and only takes the new type.
      if (endFlag != null) {
         return FixableFlag.create(type, endFlag.isFixed());
      } else {
         Port port = findFirstEdgeOfType(data, source);
         if (port != null) {
            if (port.isEnabled()) {
               double x = port.getXOffset(mode, option);
               double y = port.getYOffset(mode, option);
               if (source) {
                  layout.setSourcePoint(edge, new Point2D2(x, y));
               } else {
                  layout.setTargetPoint(edge, new Point2D2(x, y));
               }
            }

            // The port's enabled state becomes the flag's fixed state; without a side-255 port the
            // flag is built from the type alone.
            return FixableFlag.create(type, port.isEnabled());
         }

         return FixableFlag.create(type);
      }
   }

   /**
    * Only the first port of the collection is inspected, and it is returned only if its side
    * equals 255.
    */
   private static Port findFirstEdgeOfType(LayoutDataProvider data, boolean source) {
      Collection ports = source ? data.getSourcePorts() : data.getTargetPorts();
      Port port = ports != null && !ports.isEmpty() ? (Port)ports.iterator().next() : null;
      return port != null && port.getSide() == (byte)255 ? port : null;
   }

   private static boolean hasNonDefaultEdge(LayoutDataProvider data, boolean source) {
      FixableFlag endFlag = source ? data.getSourceFlag() : data.getTargetFlag();
      if (endFlag != null) {
         return !endFlag.isFixed();
      } else {
         Collection ports = source ? data.getSourcePorts() : data.getTargetPorts();
         if (ports != null && !ports.isEmpty()) {
            return ports.size() == 1 ? ((Port)ports.iterator().next()).getSide() != (byte)255 : true;
         } else {
            return false;
         }
      }
   }

   /**
    * Reversed edges flip the sign, so weight 2 on a reversed edge becomes -2.
    */
   private static double signedWeight(Edge edge, LayoutDataStore dataMap, NodeMap weights) {
      double weight = weights == null ? 1.0 : weights.getDouble(edge);
      if (dataMap.getData(edge).isReversed()) {
         weight = -weight;
      }

      return weight;
   }

   /**
    * True when the signed weight is positive and the target lies in an earlier layer, or the
    * weight is negative and the target lies in a later layer. Example: source in layer 3, target
    * in layer 1 and weight 1 give delta -2, so the result is true. Zero weight, equal layers, or
    * an endpoint of type 17 give false.
    */
   private static boolean isFlippedEdge(Edge edge, IntMap layerIndex, LayoutDataStore dataMap, NodeMap weights) {
      if (dataMap.getData(edge.source()).getType() != 17 && dataMap.getData(edge.target()).getType() != 17) {
         double weight = signedWeight(edge, dataMap, weights);
         if (weight == 0.0) {
            return false;
         } else {
            int layerDelta = layerIndex.getInt(edge.target()) - layerIndex.getInt(edge.source());
            return weight > 0.0 && layerDelta < 0 || weight < 0.0 && layerDelta > 0;
         }
      } else {
         return false;
      }
   }
}
