/*
 * Geometry helpers for the hierarchic layout. computeExtent scans a node's edge chain and its in-
 * or out-edges for the horizontal reach of end points on one side. nodesOverlap returns true only
 * when both nodes are marked and their vertical spans, widened by margins and a separation, do not
 * intersect. The separation comes from the width of type-0 node data, 10 when no size is set, or
 * the configured default spacing otherwise.
 */
package layout.hierarchic.sameLayer;

import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Node2;
import app.graph.NodeMap;
import app.graph.PointCursor;
import app.layout.AbstractGraphLayout;
import app.layout.FixableFlag;
import app.layout.ItemKey;

class SpacingHelper {
   private static final double DEFAULT_SIZE = 10.0D;

   /**
    * The extent starts at 0, so with minimum set the result is never above 0, and without it never
    * below 0.
    */
   static double computeExtent(Node2 node, AbstractGraphLayout layout, boolean upper, LayoutDataStore dataMap, boolean minimum) {
      double extent = 0.0;

      for(PointCursor cell = dataMap.getData(node).getEdgeChain(); cell != null; cell = cell.next()) {
         Edge edge = (Edge)cell.value();
         boolean atSource = edge.source() == node;
         Point2D2 point;
         if (atSource) {
            point = layout.getSourcePoint(edge);
         } else {
            point = layout.getTargetPoint(edge);
         }

         LayoutDataProvider data = dataMap.getData(edge);
         FixableFlag endFlag;
         if (atSource) {
            endFlag = data.getSourceFlag();
         } else {
            endFlag = data.getTargetFlag();
         }

         boolean directed = endFlag != null && (endFlag.isTop() || endFlag.isBottom());
         // Chain edges count only if their end lies on the requested side. A top or bottom flag
         // decides when present, otherwise a negative port y means upper: with upper true, y -5
         // counts and y 0 does not.
         if (directed && (endFlag.isTop() && upper || endFlag.isBottom() && !upper) || !directed && point.getY() < 0.0 == upper) {
            if (minimum) {
               extent = Math.min(extent, point.getX());
            } else {
               extent = Math.max(extent, point.getX());
            }
         }
      }

      EdgeCursor edges;
      // Upper uses the target points of in-edges and lower uses the source points of out-edges;
      // both are counted without the side test.
      if (upper) {
         edges = node.inEdges();
      } else {
         edges = node.outEdges();
      }

      while(edges.valid()) {
         double value;
         if (upper) {
            value = layout.getTargetPoint(edges.edge()).getX();
         } else {
            value = layout.getSourcePoint(edges.edge()).getX();
         }

         if (minimum) {
            extent = Math.min(extent, value);
         } else {
            extent = Math.max(extent, value);
         }

         edges.next();
      }

      return extent;
   }

   static boolean nodesOverlap(AbstractGraphLayout layout, LayoutDataStore dataMap, Node2 first, Node2 second, boolean includePlaceholders, LayoutConfig config) {
      if (first != null && second != null) {
         NodeMap nodeMap = config.getNodeMap();
         // A node is marked when the config's node map holds a value for it or, with
         // includePlaceholders, when its data has type 0.
         boolean firstMarked = nodeMap != null && nodeMap.get(first) != null || includePlaceholders && isPlaceholderNode(first, dataMap);
         boolean secondMarked = nodeMap != null && nodeMap.get(second) != null || includePlaceholders && isPlaceholderNode(second, dataMap);
         if (firstMarked && secondMarked) {
            return !boxesOverlap(layout, dataMap, first, second, config);
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   private static boolean boxesOverlap(AbstractGraphLayout layout, LayoutDataStore dataMap, Node2 first, Node2 second, LayoutConfig config) {
      if (first != null && second != null) {
         double separation = getSeparation(first, second, dataMap, config);
         ItemKey firstMargin = getMarginOf(first, dataMap);
         ItemKey secondMargin = getMarginOf(second, dataMap);
         // Only the first span is widened by the separation. Example: first node at y 0 with
         // height 20, second at y 35, zero margins and separation 10 give a first span of [-10,
         // 30). The second starts at 35, so the spans do not intersect and nodesOverlap returns
         // true.
         double firstStart = layout.getY(first) - firstMargin.top - separation;
         double secondStart = layout.getY(second) - secondMargin.top;
         double firstEnd = layout.getY(first) + layout.getHeight(first) + firstMargin.bottom + separation;
         double secondEnd = layout.getY(second) + layout.getHeight(second) + secondMargin.bottom;
         return firstStart <= secondStart && secondStart < firstEnd || secondStart <= firstStart && firstStart < secondEnd;
      } else {
         return false;
      }
   }

   private static ItemKey getMarginOf(Node2 node, LayoutDataStore dataMap) {
      // The node data must implement LayoutSink, otherwise the cast throws.
      return ((LayoutSink)dataMap.getData(node)).getMargin();
   }

   private static double getSeparation(Node2 first, Node2 second, LayoutDataStore dataMap, LayoutConfig config) {
      NodeData firstData = dataMap.getData(first);
      NodeData secondData = dataMap.getData(second);
      // When both nodes are type 0 the larger width wins, when only one is type 0 its width is
      // used, and when neither is the config default applies, or 0 without a config.
      if (firstData.getType() == 0 && secondData.getType() == 0) {
         return Math.max(sizeOrDefault(firstData.getSize()), sizeOrDefault(secondData.getSize()));
      } else if (firstData.getType() == 0) {
         return sizeOrDefault(firstData.getSize());
      } else if (secondData.getType() == 0) {
         return sizeOrDefault(secondData.getSize());
      } else {
         return config == null ? 0.0 : config.getDefaultSpacing();
      }
   }

   private static boolean isPlaceholderNode(Node2 node, LayoutDataStore dataMap) {
      NodeData data = dataMap.getData(node);
      return data != null && data.getType() == 0;
   }

   private static double sizeOrDefault(NodeSize size) {
      // A missing size falls back to DEFAULT_SIZE of 10.
      return size == null ? 10.0D : size.getWidth();
   }
}
