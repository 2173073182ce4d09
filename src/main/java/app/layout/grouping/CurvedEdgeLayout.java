/*
 * Lays out a bundled edge group around a proxy node tied to a temporary pivot edge between the
 * source and target group ids. assignProxyEdges creates that edge and feeds the group nodes' edges
 * to bendBuffer, and restoreProxyEdges empties the buffer and deletes the edge again, so the
 * pivot-based steps must run between those two calls. onPrepare centers the proxy on the pivot's
 * midpoint, onCleanup records how far the proxy has moved from it, and onFinish re-applies that
 * offset to wherever the midpoint then lies. layoutNodes routes the group's edges and, when the
 * group changed, bends the edges of other parallel groups.
 */
package app.layout.grouping;

import java.util.Iterator;
import java.util.List;

import app.geom.Point2D2;
import app.geom.Vector2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;
import app.layout.BusRouteGeometry;
import app.layout.core.LayoutFacade;
import app.util.GraphHider;

class CurvedEdgeLayout extends AbstractGroupBuilder {
   /**
    * The pivot edge: null until assignProxyEdges runs, and the key under which applyLayout stores
    * the computed length.
    */
   private Edge pivotNode;
   private final GraphHider bendBuffer;
   private final EdgeMap lengthAttr;
   /**
    * Proxy center minus pivot midpoint as recorded by onCleanup; both stay 0 when onCleanup skips,
    * so onFinish then puts the proxy exactly on the midpoint.
    */
   private double offsetX;
   private double offsetY;
   private double baseLength;

   CurvedEdgeLayout(Node2 srcNode, Node2 tgtNode, NodeCollection nc, AbstractGraphLayout graph, LayoutFacade layout, EdgeMap lengthAttr) {
      super(srcNode, tgtNode, nc, graph, layout);
      this.lengthAttr = lengthAttr;
      this.baseLength = layout.getBaseLength();
      this.bendBuffer = new GraphHider(graph);
   }

   public void applyLayout(GraphHider graphWrapper) {
      double ownSpacing = LayoutMath.maxRouteSpacing(this.layout, this.graph, this.nodes, false);
      super.applyLayout(graphWrapper);
      graphWrapper.add(this.proxyNode);
      if (this.lengthAttr != null) {
         // Proxy height plus the larger of the two spacings on both sides, e.g. height 30 with
         // spacings 10 and 15 gives 30 + 2 * 15 = 60.
         double length = this.graph.getHeight(this.proxyNode) + 2.0 * Math.max(LayoutMath.spacingOf(this.layout), ownSpacing);
         this.lengthAttr.set(this.pivotNode, length);
      }

   }

   RouteLayout createInnerLayouter() {
      StackedPlacer stacks = new LabelPlacer(this);
      // Stacked items are separated by the base length read from the layout in the constructor.
      stacks.setGap(this.baseLength);
      stacks.setComparator(RouteLayout.createComparator(this));
      return stacks;
   }

   /**
    * Undoes assignProxyEdges: empties bendBuffer and deletes the pivot edge from the graph.
    */
   public void restoreProxyEdges() {
      this.bendBuffer.clear();
      this.graph.removeEdge(this.pivotNode);
   }

   public void assignProxyEdges() {
      int count = StackedPlacer.count;
      // The pivot edge joins the two ends of the bundle while its paths are folded.
      setPivot(this, this.graph.createEdge(this.sourceGroupId, this.targetGroupId));
      NodeCursor nc = this.nodes.nodeCursor();

      while(nc.hasNext()) {
         Node2 node = nc.current();
         this.bendBuffer.add(node.edges());
         nc.next();
         if (count != 0) {
            break;
         }
      }

   }

   public void onFinish(GraphHider graphWrapper) {
      graphWrapper.add(this.proxyNode, true);
      // Reads the pivot's current end points, so the proxy follows them if they moved after
      // onCleanup, e.g. offset (10, -10) and midpoint (200, 80) put it at (210, 70).
      Point2D2 point = midpoint(this.graph, this.pivotNode);
      this.graph.setCenterXY(this.proxyNode, point.x() + this.offsetX, point.y() + this.offsetY);
   }

   public void layoutNodes(GraphHider graphWrapper) {
      int count = StackedPlacer.count;
      super.layoutNodes(graphWrapper);
      NodeCursor nc = this.nodes.nodeCursor();

      nodeLoop:
      while(nc.hasNext()) {
         Node2 node = nc.current();
         EdgeCursor edgeCursor = node.edges();

         while(true) {
            if (!edgeCursor.hasNext()) {
               nc.next();
               if (count != 0) {
                  break nodeLoop;
               }
               break;
            }

            // Edges at the group nodes are added to the graph's bus route geometry.
            BusRouteGeometry.addToRoute(this.graph, edgeCursor.current());
            edgeCursor.next();

            if (count != 0) {
               break nodeLoop;
            }
         }
      }

      // Other groups' edges are only bent when this group reported a change; backward groups are
      // handled before forward ones.
      if (this.changed) {
         this.adjustParallel(this.backwardGroups);
         this.adjustParallel(this.forwardGroups);
      }

   }

   private void adjustParallel(List list) {
      int count = StackedPlacer.count;
      Iterator iterator = list.iterator();

      while(iterator.hasNext()) {
         Object o = iterator.next();
         GroupBuilder group = (GroupBuilder)o;
         // Groups sharing this group's key are left untouched.
         if (!this.key.equals(group.getKey())) {
            Point2D2 groupCenter = LayoutMath.centroidOf(group.nodeIterator(), this.graph);
            Vector2 v = new Vector2(this.graph.getCenter(group.getRefNode()), groupCenter);
            // The new bend lies off the group's centroid by a third (0.33) of the vector built
            // from the reference node's center and that centroid.
            v.scale(0.33);
            Point2D2 newCenter = Vector2.add(groupCenter, v);
            EdgeCursor e = group.getEdges();

            while(e.hasNext()) {
               // The same point is appended as extra coordinates to the edge layout of the group's
               // edges.
               this.graph.getEdgeLayout(e.current()).addCoordinates(newCenter.x(), newCenter.y());
               e.next();
               if (count != 0) {
                  return;
               }
            }
         }
      }

   }

   public void onPrepare(GraphHider graph) {
      // Only acts while both pivot end nodes are still in the graph; otherwise the proxy is
      // neither added nor moved.
      if (this.graph.contains(this.pivotNode.getSource()) && this.graph.contains(this.pivotNode.getTarget())) {
         graph.add(this.proxyNode, true);
         this.graph.setCenter(this.proxyNode, midpoint(this.graph, this.pivotNode));
      }

   }

   public void onCleanup(GraphHider graph) {
      if (this.graph.contains(this.pivotNode.getSource()) && this.graph.contains(this.pivotNode.getTarget())) {
         Point2D2 proxyCenter = this.graph.getCenter(this.proxyNode);
         Point2D2 pivotMid = midpoint(this.graph, this.pivotNode);
         // Offset example: midpoint (100, 50) with the proxy at (110, 40) stores (10, -10).
         this.offsetX = proxyCenter.x() - pivotMid.x();
         this.offsetY = proxyCenter.y() - pivotMid.y();
         graph.add(this.proxyNode);
      }

   }

   protected void placeNodes(GraphHider graphWrapper, Point2D2 proxyNodeCenter) {
      Point2D2 sourcePt = this.graph.getAbsoluteSourcePoint(this.pivotNode);
      Point2D2 targetPt = this.graph.getAbsoluteTargetPoint(this.pivotNode);
      Vector2 vec = LayoutMath.deltaOf(sourcePt, targetPt);
      vec = Vector2.normalize(vec);
      // The angle of the pivot direction measured from the unit vector (1, 0) becomes the router's
      // offset, anchored at the proxy center.
      Vector2 yAxis = new Vector2(1.0, 0.0);
      double angle = Vector2.angleBetween(yAxis, vec);
      PortOffsetRouter offsetRouter = new PortOffsetRouter();
      offsetRouter.setOffset(angle);
      offsetRouter.setAnchor(proxyNodeCenter);
      offsetRouter.attachTo(this);
   }

   private static Point2D2 midpoint(AbstractGraphLayout graph, Edge pivotEdge) {
      Point2D2 edgeSource = graph.getAbsoluteSourcePoint(pivotEdge);
      Point2D2 edgeTarget = graph.getAbsoluteTargetPoint(pivotEdge);
      double x1 = edgeSource.x();
      double x2 = edgeTarget.x();
      double y1 = edgeSource.y();
      double y2 = edgeTarget.y();
      double dx = x1 - x2;
      double dy = y1 - y2;
      double distance = Math.sqrt(dx * dx + dy * dy);
      // Coinciding end points return the source point, so the division below never sees a zero
      // distance.
      if (distance == 0.0) {
         return new Point2D2(x1, y1);
      }
      // Scaling by half the distance over the distance reduces to half of each delta: from (0, 0)
      // to (10, 4) the result is (5, 2).
      double diff = 0.5 * distance;
      double sdx = (x2 - x1) * diff / distance;
      double sdy = (y2 - y1) * diff / distance;
      return new Point2D2(x1 + sdx, y1 + sdy);
   }

   /**
    * Static setter that returns the edge it stores, as used by assignProxyEdges.
    */
   static Edge setPivot(CurvedEdgeLayout layout, Edge pivotNode) {
      return layout.pivotNode = pivotNode;
   }
}
