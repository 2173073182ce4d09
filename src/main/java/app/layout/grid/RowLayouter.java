/*
 * Assigns nodes to horizontal rows and records each row's vertical span and center, then proposes
 * a free vertical band for one node between its neighboring rows. layout must run before getRow or
 * placeNode. It wraps every node in PortedNode data, marks group nodes, flagged nodes and self
 * loops, and runs NodeSpacer. It then marks self loops and edges not flagged in the fixed map,
 * runs LayeredPlacer, and fills the row arrays and the node-to-row map. placeNode reads those
 * arrays and the area from computeRowArea to build its rectangle.
 */
package app.layout.grid;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.geom.Bounds;
import app.geom.DoubleRect;
import app.layout.AbstractGraphLayout;
import app.layout.NodeLayout;
import layout.group.Guide;
import layout.hierarchic.sameLayer.NodeSpacer;
import app.layout2.TimedSolver;
import layout.hierarchic.sameLayer.LayeredPlacer;
import layout.hierarchic.sameLayer.LayerList;
import layout.hierarchic.sameLayer.Layer;
import app.util.Maps;
import app.util.GraphHider;
import java.awt.geom.Rectangle2D;
import java.util.Set;

class RowLayouter {
   private static final double MARGIN = 100;
   private double spacing;

   /**
    * Despite their names, rowMaxY holds each row's smallest top and rowMinY its largest bottom, as
    * filled in layout.
    */
   private double[] rowMaxY, rowMinY, rowCenters;
   private boolean[] rowNonEmpty;
   private double[] rowExtents;

   /**
    * Row index of each node, or -1 for a node that no row claims.
    */
   private IntMap nodeIndex;

   RowLayouter(double spacing) {
      this.spacing = spacing;
   }

   public void layout(AbstractGraphLayout graph, Guide grouping) {
      nodeIndex = Maps.createIntMap();

      final Rectangle2D bounds = graph.getGraphBounds();

      // every node starts without a row and with an empty data entry
      final IntMap nodeData = Maps.createIntMap();
      final EdgeMap link = Maps.createEdgeMap();
      final NodeDataView view = new NodeDataView(nodeData, link);
      // Every node starts at -1; a node that is still -1 after layering makes placeNode return
      // null.
      for (NodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
         Node2 n = nc.current();
         nodeIndex.put(nc.current(), -1);
         nodeData.put(n, new PortedNode(null, null, null));
      }

      final LayerList rows = new ItemList(view);
      
      // mark excluded nodes, flagged nodes and self loops
      final NodeMap filterMap = graph.getNodeMap(Config.MARKED_KEY);
      final GraphHider mark = new GraphHider(graph);
      final NodeCollection keptNodes = new NodeCollection();
      for (NodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
         Node2 n = nc.current();
         // Group nodes are marked for the spacing step, and flagged non-group nodes are also
         // collected in keptNodes.
         if (grouping.isGroupNode(n)) {
            mark.mark(n);
         } else if (filterMap != null && filterMap.getBool(n)) {
            keptNodes.add(n); 
            mark.mark(n);
         }
      }
      for (EdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
         Edge e = ec.edge();
         if (e.isSelfLoop()) {
            mark.markEdge(e);
         }
      }
      final NodeSpacer spacer = new NodeSpacer();
      spacer.setSpacing(30);
      spacer.solve(graph, rows, view);
      mark.markAll(keptNodes, true);
      
      NodeMap keptEdges = graph.getNodeMap(Config.FIXED_KEY);
      for (EdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
         Edge e = ec.edge();
         // An edge is marked if it is a self loop or, when a fixed map exists, not flagged in it;
         // without that map only self loops are marked.
         if (e.isSelfLoop() || keptEdges != null && !keptEdges.getBool(e)) {
            mark.markEdge(e);
         }
      }

      LayeredPlacer layerer = new LayeredPlacer(new TimedSolver());
      layerer.solve(graph, rows, view);

      rowMaxY = new double[rows.size()];
      rowMinY = new double[rows.size()];
      rowExtents = new double[rows.size()];
      rowCenters = new double[rows.size()];
      rowNonEmpty = new boolean[rows.size()];
      
      for (int j = 0; j < rows.size(); ++j) {
         final Layer ln = rows.getNode(j);
         // Starting with top at the graph's bottom and bottom at the graph's top lets the min and
         // max shrink to the row's real extent; a row holding only flagged nodes keeps these
         // inverted values but stays marked empty.
         rowMaxY[j] = bounds.getMaxY();
         rowMinY[j] = bounds.getMinY();
         
         int count = 0;
         for (NodeCursor nc = ln.getNodes().nodes(); nc.ok(); nc.next()) {
            Node2 n = nc.current();
            // Height is counted before the flag check, so rowExtents also covers flagged nodes.
            rowExtents[j] = Math.max(rowExtents[j], graph.getHeight(n));
            nodeIndex.put(n, j);
            if (filterMap != null && filterMap.getBool(n)) {
               // flagged nodes don't count for the row bounds
               continue;
            }
            
            ++count;
            rowCenters[j] += graph.getCenterY(n);
            rowMaxY[j] = Math.min(rowMaxY[j], graph.getY(n));
            rowMinY[j] = Math.max(rowMinY[j], graph.getY(n) + graph.getHeight(n));
            rowExtents[j] = Math.max(rowExtents[j], rowMinY[j] - rowMaxY[j]);
         }
         if (count > 0) {
            rowNonEmpty[j] = true;
            // The center is the mean over unflagged nodes: centers 100 and 140 give 120.
            rowCenters[j] /= count;
         }
      }
      mark.finish();
      
      if (Graph.DEBUG) {
         // In debug mode Config.stop flips on every layout call.
         Config.stop = Config.stop ^ true;
      }
   }

   public int getRow(Node2 node) {
      return nodeIndex.getInt(node);
   }
   
   /**
    * Returns null for a node without a row. Otherwise the band runs from the bottom of the nearest
    * nonempty row above plus spacing to the top of the nearest nonempty row below minus spacing; a
    * missing neighbor row falls back to that edge of the row area.
    */
   DoubleRect placeNode(Node2 n, AbstractGraphLayout graph, Set toScan) {
      int row = nodeIndex.getInt(n);
      if (row < 0) 
         return null;
      
      final Rectangle2D regionOfInterest = computeRowArea(graph, n, toScan);
      
      double maxY;
      double centerY;

      double y = regionOfInterest.getMinY();
      double ly = regionOfInterest.getMinY();
      for (int i = row - 1; i >= 0; --i) {
         if (rowNonEmpty[i]) {
            y = rowMinY[i] + spacing;
            ly = rowCenters[i];
            break;
         }
      }
      maxY = regionOfInterest.getMaxY();
      centerY = regionOfInterest.getMaxY();
      for (int i = row + 1; i < rowNonEmpty.length; ++i) {
         if (rowNonEmpty[i]) {
            maxY = rowMaxY[i] - spacing;
            centerY = rowCenters[i];
            break;
         }
      }
      // When the band is no taller than the node, the space between the neighbor rows' centers is
      // used; if that is too small as well, a node-high band is centered on their midpoint, so ly
      // 100, centerY 120 and height 40 give dy 10 and a band from 90 to 130.
      if (maxY - y <= graph.getHeight(n)) {
         if (centerY - ly > graph.getHeight(n)) {
            return new DoubleRect(regionOfInterest.getX(), ly,
                  regionOfInterest.getWidth(), centerY - ly);
         }
         double dy = (ly - centerY + graph.getHeight(n)) * 0.5;
         return new DoubleRect(regionOfInterest.getX(), ly - dy,
               regionOfInterest.getWidth(), graph.getHeight(n));
      }
      
      return new DoubleRect(regionOfInterest.getX(), y,
            regionOfInterest.getWidth(), maxY - y);
   }
   
   /**
    * Bounding box of the toScan nodes, or of all nodes when toScan is null, widened on each side
    * by spacing, MARGIN and the node's own size: with spacing 10, a node 30 wide and nodes
    * spanning x 0..200, the box starts at -140 and is 480 wide. If no node matches, the area is
    * the node's size placed at the origin.
    */
   private Rectangle2D computeRowArea(AbstractGraphLayout graph, Node2 n, Set toScan) {
      final Bounds nodeBounds = graph.getSize(n);
      boolean segmentsFound = false;
      double sx0=Double.MAX_VALUE, sy0=Double.MAX_VALUE, sx1=-Double.MAX_VALUE, sy1=-Double.MAX_VALUE;
      for(NodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
         if (toScan == null || toScan.contains(nc.current())) {
            NodeLayout r = graph.getNodeLayout(nc.current());
            sx0 = Math.min(sx0, r.getX());
            sy0 = Math.min(sy0, r.getY());
            sx1 = Math.max(sx1, r.getX()+r.getWidth());
            sy1 = Math.max(sy1, r.getY()+r.getHeight());
            segmentsFound = true;
         }
      }
      if (segmentsFound)
         return new Rectangle2D.Double(sx0-spacing-nodeBounds.getWidth()-MARGIN,
               sy0-spacing-nodeBounds.getHeight()-MARGIN, 
               sx1-sx0 + 2*(spacing+MARGIN+nodeBounds.getWidth()), 
               sy1-sy0 + 2*(spacing+MARGIN+nodeBounds.getHeight()));
            
      return new Rectangle2D.Double(0, 0, nodeBounds.getWidth(), nodeBounds.getHeight());
   }
}
