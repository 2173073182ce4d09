/*
 * Lays out a group as a stack spaced by radius and turns its proxy toward the nodes that its two
 * proxy edges reach outside the group. layoutNodes saves the proxy center before the superclass
 * step, and placeNodes uses that saved point in place of a second outside node when both proxy
 * edges end at the same one. Without proxy edges placeNodes does nothing.
 */
package app.layout.grouping;

import java.util.HashSet;
import java.util.Set;

import app.geom.Point2D2;
import app.geom.Vector2;
import app.graph.Edge;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.layout.AbstractGraphLayout;
import app.util.GraphHider;

class LoopEdgeLayout extends AbstractGroupLayouter {
   private Point2D2 loopRadius;
   private final double radius;

   LoopEdgeLayout(NodeCollection nc, AbstractGraphLayout graph, double radius, boolean reversed) {
      super(nc, graph);
      this.radius = radius;
      this.reversed = reversed;
   }

   RouteLayout createInnerLayouter() {
      StackedPlacer stacks = new StackedPlacer();
      stacks.setGap(this.radius);
      return stacks;
   }

   public void layoutNodes(GraphHider graphWrapper) {
      // Saved before super.layoutNodes, so it holds the proxy center as it was when layoutNodes
      // began.
      this.loopRadius = this.graph.getCenter(this.proxyNode);
      super.layoutNodes(graphWrapper);
   }

   protected void placeNodes(GraphHider graphWrapper, Point2D2 proxyNodeCenter) {
      if (this.proxyEdges != null) {
         // Copied into a hash set so the two membership tests are hash lookups.
         Set<Node2> nodeSet = new HashSet(this.nodes);
         Edge edge1 = this.proxyEdges.sourceEdge();
         // Picks the end of the edge that lies outside the group: the target if the source is a
         // member, else the source.
         Node2 node1 = nodeSet.contains(edge1.getSource()) ? edge1.getTarget() : edge1.getSource();
         Edge edge2 = this.proxyEdges.targetEdge();
         Node2 node2 = nodeSet.contains(edge2.getSource()) ? edge2.getTarget() : edge2.getSource();
         boolean sameNode = node1 == node2;
         Point2D2 refPoint1 = this.graph.getCenter(node1);
         Point2D2 refPoint2 = sameNode ? this.loopRadius : this.graph.getCenter(node2);
         Vector2 baseVector = LayoutMath.deltaOf(refPoint1, refPoint2);
         Point2D2 outPoint1 = this.graph.getCenter(edge1.opposite(node1));
         Point2D2 outPoint2 = sameNode ? this.loopRadius : this.graph.getCenter(edge2.opposite(node2));
         Vector2 targetVector = LayoutMath.deltaOf(outPoint1, outPoint2);
         // The angle between the vector joining the inner ends and the vector joining the outer
         // ends becomes the router's offset.
         double angle = Vector2.angleBetween(targetVector, baseVector);
         PortOffsetRouter offsetRouter = new PortOffsetRouter();
         offsetRouter.setOffset(angle);
         offsetRouter.setAnchor(proxyNodeCenter);
         offsetRouter.attachTo(this);
      }
   }
}
