package app.layout.grouping;

import java.util.HashSet;

import app.geom.Point2D2;
import app.geom.Vector2;
import app.graph.Edge;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.layout.AbstractGraphLayout;
import app.layout.core.LayoutFacade;
import app.util.GraphHider;

/**
 * Internal group layouter which aligns its nodes along an offset vector
 * relative to an edge.
 */
class RelativeAlignmentFilter extends AbstractGroupLayouter {
  
    private final double maxSpacing;
    
    private Vector2 offsetVector;
    
    private Node2 startNode;

    private Node2 endNode;

    RelativeAlignmentFilter(NodeCollection nl, AbstractGraphLayout alg, LayoutFacade lm) {
        super(nl, alg);
        // Spacing is the larger of the facade's spacing and the widest route spacing of this
        // group.
        maxSpacing = Math.max(LayoutMath.spacingOf(lm),LayoutMath.maxRouteSpacing(lm, alg, nl, true));
        reversed = lm.getPathMode() == 9;
    }
    
    RouteLayout createInnerLayouter() {
        GroupNodeLayouter gnl = new NodeStepAdapter(this,null);
        gnl.setNodeSpacing(maxSpacing);
        gnl.setComparator(null);
        return gnl;
    }
    
    /**
     * startNode becomes the end of the proxy edge that lies in the outside set, and endNode the
     * other end. Without proxy edges both keep their previous values.
     */
    protected HashSet collectNodesOutside() {
        HashSet hs = super.collectNodesOutside();
        if (proxyEdges != null) {
            Edge e = proxyEdges.getEdge();
            if (hs.contains(e.source())) {
                startNode = e.source();
                endNode = e.target();
            } else {
                startNode = e.target();
                endNode = e.source();
            }
        }
        return hs;
    }

    /**
     * offsetVector is only set through setOffsetVector. The reference point is startNode's centre
     * minus the vector; for example, a centre at (10,5) with vector (2,1) gives (8,4). The angle
     * from the vector to endNode's offset becomes the aligner's offset.
     */
    protected void placeNodes(GraphHider session, Point2D2 offset) {
        // nothing to align without an offset vector
        if (offsetVector == null) {
            return;
        }
        Point2D2 cStart = graph.getCenter(startNode);
        Point2D2 refPoint = new Point2D2(cStart.getX() - offsetVector.getX(), cStart.getY()
            - offsetVector.getY());
        Vector2 delta = LayoutMath.deltaOf(graph.getCenter(endNode), refPoint);
        double dspV = Vector2.angle(offsetVector, delta);
        PortOffsetRouter aligner = new PortOffsetRouter();
        aligner.setOffset(dspV);
        aligner.setAnchor(offset);
        aligner.applyTo(this);
    }

    // accessors used by the inner layouter
    static Vector2 setOffsetVector(RelativeAlignmentFilter filter, Vector2 vector) {
        filter.offsetVector = vector;
        return vector;
    }

    static Node2 getStartNode(RelativeAlignmentFilter filter) {
        return filter.startNode;
    }

    /**
     * The member whose edge leads to startNode; its offset from the centre of the arranged
     * members is the offset vector.
     */
    static Node2 offsetNodes(RelativeAlignmentFilter filter) {
        return filter.endNode;
    }
}
