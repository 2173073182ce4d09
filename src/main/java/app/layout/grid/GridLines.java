package app.layout.grid;

import app.graph.Node2;
import app.graph.NodeCursor;
import app.geom.Point2D2;
import app.layout.AbstractGraphLayout;
import app.layout.BusRouteGeometry;
import app.layout.NodeLayout;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.SortedSet;
import java.util.TreeSet;

class GridLines {
   /**
    * Share of the component's size by which the lines reach beyond the outside nodes.
    */
   private static final double MARGIN = 0.5;

   /**
    * Collects horizontal and vertical grid lines given by the nodes outside the component.
    * @param graph the graph
    * @param componentSink the nodes of the current component
    * @param nodesPlusLabels area in which the lines must lie
    * @param anchor point to which the priority of each line is measured
    * @param anchorIsPortSlot true if horizontal lines are measured by vertical
    *           distance only
    * @param minimumSegmentSeparation extra extent of the lines beyond the bounds
    * @return sorted set of PrioritizedSegment instances
    */
   static SortedSet collectGridLines(AbstractGraphLayout graph, LayoutNode componentSink, 
         PositionedRect nodesPlusLabels, Point2D2 anchor, 
         boolean anchorIsPortSlot, double minimumSegmentSeparation) 
   {
      // The set's comparator decides order and which segments count as duplicates.
      SortedSet collector = new TreeSet(PrioritizedSegment.PRIORITY_ORDER);
      Rectangle2D grid = BusRouteGeometry.getBounds(graph, componentSink.getPath());
      
      Rectangle2D bounds = unionBounds(graph, componentSink);
      
      HashSet gridLinesY = new HashSet(), gridLinesX = new HashSet();
      // Lines span the outside nodes' bounds, widened by margin times the component's size plus
      // the separation. E.g. margin 0.5, component width 200 and separation 10 add 110 on each
      // side.
      double minX = bounds.getMinX() - MARGIN * grid.getWidth() - minimumSegmentSeparation, 
            maxX = bounds.getMaxX() +  MARGIN * grid.getWidth() + minimumSegmentSeparation,
            minY = bounds.getMinY() - MARGIN * grid.getHeight() - minimumSegmentSeparation, 
            maxY = bounds.getMaxY() +  MARGIN * grid.getHeight() + minimumSegmentSeparation;
      
      boolean foundHorizontal = false;
      
      /*
       * Collect horizontal and vertical grid lines given by the offsets
       * between component nodes and all other nodes
       */
      for (NodeCursor nc = componentSink.getPath(); nc.ok(); nc.next()) {
         Node2 n = nc.current();
         for (NodeCursor np = graph.getNodeCursor(); np.ok(); np.next()) {
            Node2 other = np.current();
            if (componentSink.contains(other))
               continue;
            
            // a horizontal line with the same difference of OY
            // coord. (respective to box of the component being evaluated)
            double dy = graph.getCenterY(other) - graph.getCenterY(n);
            // Each exact offset is tried once per direction over all node pairs, so the first pair
            // that produces it fixes the line's priority. An offset rejected by the area check is
            // still recorded and not retried.
            if (gridLinesY.add(new Double(dy))) {
               // The line sits where the component's center would align with the outside node,
               // relative to n.
               double nY = grid.getCenterY() + dy;
               if (nY >= nodesPlusLabels.getY() && 
                     nY <= nodesPlusLabels.getY() + nodesPlusLabels.getHeight()) 
               {
                  int dis;
                  // The distance, truncated to int, becomes the segment's priority; a port-slot
                  // anchor counts vertical distance only.
                  if (anchorIsPortSlot) {
                     dis = (int)Math.abs(graph.getCenterY(other) - anchor.getY());
                  } else {
                     dis = (int)Point2D2.distance(graph.getCenter(other), anchor);
                  }
                  foundHorizontal = true;
                  final PrioritizedSegment hseg = new PrioritizedSegment(new Point2D2(minX, nY), new Point2D2(
                        maxX, nY), dis);

                  collector.add(hseg);
               }
            }
            
            double dx = graph.getCenterX(other) - graph.getCenterX(n);
            if (gridLinesX.add(new Double(dx))) {
               double nX = grid.getCenterX() + dx;
               if (nX >= nodesPlusLabels.getX() && 
                     nX <= nodesPlusLabels.getX() + nodesPlusLabels.getWidth()) 
               {
                  // Vertical lines always use full point distance.
                  int dis = (int)Point2D2.distance(graph.getCenter(other), anchor);
                  final PrioritizedSegment vseg = new PrioritizedSegment(new Point2D2(nX, minY), 
                        new Point2D2(nX, maxY), dis);
                  collector.add(vseg);
               }
            }
         }
      }
      
      /*
       * No horizontal line was found for a port slot anchor: add one
       * through the anchor of the area
       */
      if (!foundHorizontal && anchorIsPortSlot) {
         // The fallback line's priority is its vertical distance to the anchor.
         double nY = nodesPlusLabels.getAnchor().getY();
         int dis = (int) Math.abs(nY - anchor.getY());
         final PrioritizedSegment hseg = new PrioritizedSegment(new Point2D2(minX, nY), new Point2D2(maxX,
               nY), dis);
         collector.add(hseg);
      }

      return collector;
   }

   /**
    * Bounds of all nodes outside the component.
    */
   private static Rectangle2D unionBounds(AbstractGraphLayout graph, LayoutNode componentSink) {
      double minX=Double.MAX_VALUE, minY=Double.MAX_VALUE,
         maxX=-Double.MAX_VALUE, maxY=-Double.MAX_VALUE;
      for (NodeCursor np = graph.getNodeCursor(); np.ok(); np.next()) {
         Node2 other = np.current();
         if (componentSink.contains(other)) 
            continue;
         
         NodeLayout r = graph.getNodeLayout(other);
         minX = Math.min(minX, r.getX());
         minY = Math.min(minY, r.getY());
         maxX = Math.max(maxX, r.getX() + r.getWidth());
         maxY = Math.max(maxY, r.getY() + r.getHeight());
      }
      return new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
   }
}
