/*
 * Places edge end points evenly along each node's bottom side for out-edges and top side for
 * in-edges, in absolute coordinates. The first distributePorts reorders each node's edge lists by
 * the neighbours' positions within their layers and then assigns ports in that list order. The
 * second leaves the lists alone and sorts a copy of each node's edges with the caller's
 * comparators. Both skip a side of any node for which layerID holds null.
 */
package app.layout2;

import java.util.Comparator;

import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.util.MathUtil;

public class PortDistributor {
   public static void distributePorts(AbstractGraphLayout g, NodeCollection[] layer, NodeMap layerID) {
      // The array is indexed by node index, so it is sized to the graph's node index range; each
      // entry is the node's position within its layer.
      int numberOfNodes = g.nodeIndexCount();
      int[] nodeIndices = new int[numberOfNodes];

      for(int l = 0; l < layer.length; ++l) {
         int i = 0;
         NodeCursor nc = layer[l].nodeCursor();

         while(nc.ok()) {
            nodeIndices[nc.node().index()] = i++;
            nc.next();
         }
      }

      IndexOrderComparator forward = new IndexOrderComparator(nodeIndices, true);
      IndexOrderComparator backward = new IndexOrderComparator(nodeIndices, false);
      NodeCursor nc = g.nodes();

      while(nc.ok()) {
         // Out-edges are sorted with the comparator built with false and in-edges with the one
         // built with true, and distributePortsSorted relies on this order staying in the edge
         // lists.
         nc.node().sortOutEdges(backward);
         nc.node().sortInEdges(forward);
         nc.next();
      }

      distributePortsSorted(g, layerID);
   }

   // spreads the ports of each node evenly along its bottom (out-edges) and top (in-edges) side
   private static void distributePortsSorted(AbstractGraphLayout g, NodeMap layerID) {
      NodeCursor nc = g.nodes();

      while(nc.ok()) {
         Node2 n = nc.node();
         double nodeWidth = g.getWidth(n);
         // Only nodes for which layerID holds a layer get ports. Example: width 60 with 3
         // out-edges gives step 20 and ports at x+10, x+30 and x+50 on the bottom side.
         if (n.outDegree() > 0 && layerID.get(n) != null) {
            double step = nodeWidth / (double)n.outDegree();
            double xStart = g.getX(n) + step / 2.0;
            EdgeCursor ec = n.outEdges();

            while(ec.ok()) {
               g.setAbsoluteSourcePoint(ec.edge(), new Point2D2(xStart, g.getY(n) + g.getHeight(n)));
               xStart += step;
               ec.next();
            }
         }

         if (n.inDegree() > 0 && layerID.get(n) != null) {
            double step = nodeWidth / (double)n.inDegree();
            double xStart = g.getX(n) + step / 2.0;
            EdgeCursor ec = n.inEdges();

            while(ec.ok()) {
               g.setAbsoluteTargetPoint(ec.edge(), new Point2D2(xStart, g.getY(n)));
               xStart += step;
               ec.next();
            }
         }

         nc.next();
      }

   }

   public static void distributePorts(AbstractGraphLayout g, NodeMap layerID, Comparator comp, Comparator rcomp) {
      // The buffer is sized to the edge index range, so it can hold any one node's out-edges or
      // in-edges.
      int numberOfEdges = g.edgeIndexCount();
      Edge[] edges = new Edge[numberOfEdges];
      NodeCursor nc = g.nodes();

      while(nc.ok()) {
         Node2 n = nc.node();
         double nodeWidth = g.getWidth(n);
         int i;
         if (n.outDegree() > 0 && layerID.get(n) != null) {
            double step = nodeWidth / (double)n.outDegree();
            double xStart = g.getX(n) + step / 2.0;
            i = 0;
            EdgeCursor ec = n.outEdges();

            while(ec.ok()) {
               edges[i++] = ec.edge();
               ec.next();
            }

            // Out-edges are ordered by rcomp and in-edges by comp, while the node's own edge lists
            // keep their order.
            MathUtil.sort(edges, 0, i, rcomp);

            // Ports follow the sorted order from left to right. Example: a width of 40 with 2
            // edges gives a step of 20 and points at x+10 and x+30, at y plus the height.
            for(int k = 0; k < i; ++k) {
               g.setAbsoluteSourcePoint(edges[k], new Point2D2(xStart, g.getY(n) + g.getHeight(n)));
               xStart += step;
            }
         }

         if (n.inDegree() > 0 && layerID.get(n) != null) {
            double step = nodeWidth / (double)n.inDegree();
            double xStart = g.getX(n) + step / 2.0;
            i = 0;
            EdgeCursor ec = n.inEdges();

            while(ec.ok()) {
               edges[i++] = ec.edge();
               ec.next();
            }

            MathUtil.sort(edges, 0, i, comp);

            for(int k = 0; k < i; ++k) {
               // In-edge points lie on the node's top side, at its y.
               g.setAbsoluteTargetPoint(edges[k], new Point2D2(xStart, g.getY(n)));
               xStart += step;
            }
         }

         nc.next();
      }

   }
}
