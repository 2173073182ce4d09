package app.layout.core;

import java.util.ArrayList;
import java.util.Arrays;

import app.geom.GeometryUtil;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeMap;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;

/**
 * Triangulates the positions of the layout nodes and connects the layout
 * nodes that are neighbours in the triangulation.
 */
class EdgeRouter {
    /**
     * Suppress default public constructor.
     */
    private EdgeRouter() {
    }


    /**
     * Builds a triangulation of the node positions, improves it by edge flips
     * and connects the layout nodes of each triangulation edge.
     * The temporary edges are removed from the graph afterwards.
     */
    public static void routeEdges(final LayoutData data) {
        // ABORT is read once. A change to LayoutFacade.ABORT during this call is not seen.
        boolean ABORT = LayoutFacade.ABORT;
        final LayoutNode[] layoutNodes = data.getNodes();

        // Sort the nodes
        Arrays.sort(layoutNodes, new NodePositionComparator());

        // Remove duplicate x and y values of the coordinates
        // to ensure strictly increasing positions for Nodes.
        double lastX = -Double.MAX_VALUE;
        // After sorting, a node with the same x as its predecessor and y not above it gets y =
        // previous y + 0.1. This moves the node itself. Three nodes at (5,2) end up at y 2, 2.1
        // and 2.2.
        double lastY = -Double.MAX_VALUE;
        for (int i = 0; i < layoutNodes.length; i++) {
            final LayoutNode n = layoutNodes[i];
            final double x = n.getCenterX();
            double y = n.getCenterY();
            if ((lastX == x) && (y <= lastY)) {
                // found Nodes with same x values
                y = lastY + 0.1;
                n.setCenterY(y);
            }
            lastX = x;
            lastY = y;
            // When aborted, the remaining duplicates are not separated.
            if(ABORT) break;
        }

        final AbstractGraphLayout graph = data.getGraph();
        // bookKeep maps each half edge to its opposite half edge. It is disposed before the edges
        // are read back.
        final EdgeMap bookKeep = graph.createEdgeMap();
        final Edge outerEdge = buildTriangulation(data, layoutNodes, bookKeep);

        if (outerEdge != null) {
            // with fewer than two nodes there is no outer edge
            insertCrossingEdges(data, bookKeep, outerEdge);
        }
        graph.disposeEdgeMap(bookKeep);

        data.sync();

        // Every edge in the array is removed. Each pair of half edges yields one connection, taken
        // from the half whose source index is smaller.
        final Edge[] edges = graph.getEdgeArray();
        for (int i = 0; i < edges.length; i++) {
            final Edge e = edges[i];
            if (e.getSource().getIndex() < e.getTarget().getIndex()) {
                data.connect(data.getLayoutNode(e.getSource()),
                             data.getLayoutNode(e.getTarget()));
            }
            graph.removeEdge(e);
            // When aborted, only the first edge is removed and the rest stay in the graph.
            if(ABORT) break;
        }
    }


    private static void insertCrossingEdges(final LayoutData data,
                                            final EdgeMap bookKeep,
                                            final Edge outerEdge) {
      boolean ABORT = LayoutFacade.ABORT;
      if (data.getNodeCount() <= 3) {
        // nothing to flip for three or fewer nodes
        return;
      }
      final AbstractGraphLayout graph = data.getGraph();
      // Indexed by edge index. Marks the half edges of the outer boundary, found by following
      // nextFace from outerEdge until it returns to it.
      final boolean[] faceFound = new boolean[graph.edgeCount()];
      Edge e = outerEdge;
      // do the circle
        do {
        faceFound[e.getIndex()] = true;
        e = nextFace(e, bookKeep);
        } while (outerEdge != e);

        // A triangulation of n nodes has at most 3n-6 edges, which is 6n-12 half edges. The
        // capacity therefore covers the initial fill.
        final ArrayList buffer = new ArrayList(graph.nodeCount() * 6);
        if(ABORT) return;
        //fill buffer with all edges
        for (EdgeCursor ec = graph.getEdges(); ec.valid(); ec.next()) {
            buffer.add(ec.current());
            // When aborted, the method returns before any flip.
            if(ABORT) return;
        }

        // for every edge check if it has to be replaces
        while (!buffer.isEmpty()) {
            // get next edge and buddy
            final Edge edge = (Edge)buffer.remove(buffer.size() - 1);
            // Edges are taken from the end, so the most recently queued edges are checked first.
            final Edge buddy = (Edge)bookKeep.get(edge);

            if (faceFound[edge.getIndex()] || faceFound[buddy.getIndex()]) {
                // do not work with faces at boundary
                continue;
            }

            // pair1 and pair2 are the edges that follow buddy and edge on their respective faces.
            final Edge pair1 = nextFace(buddy, bookKeep);
            final Edge pair2 = nextFace(edge, bookKeep);

            final LayoutNode pair1a = data.getLayoutNode(pair1.getSource());
            final LayoutNode pair1b = data.getLayoutNode(pair1.getTarget());
            final LayoutNode pair2a = data.getLayoutNode(pair2.getSource());
            final LayoutNode pair2b = data.getLayoutNode(pair2.getTarget());

            // flip only if the quadrilateral is convex and the fourth point
            // lies inside the circle through the other three
            if (isLeftTurn(pair2b, pair1a, pair1b) && isLeftTurn(pair1b,
                pair2a, pair2b) && inCircleSign(pair1a, pair1b, pair2a,
                pair2b) > 0) {
              // new edges
              final Edge n1 = nextFace(pair1, bookKeep);
              final Edge n2 = nextFace(pair2, bookKeep);

              // enqueuing enclosng faces
              buffer.add(pair1);
              buffer.add(n1);
              buffer.add(pair2);
              buffer.add(n2);

              // apply flip to graph and bookkeep
              graph.flipEdge(edge, n1, pair2, 0, 0);
              graph.flipEdge(buddy, n2, pair1, 0, 0);
              if(ABORT) break;
            }
        }
    }

/**
 * Determines the relative position of a point d to the circle
 * defined by three points a,b,c.
 * @param a the first support point of the circle
 * @param b the second support point of the circle
 * @param c the third support point of the circle
 * @param d point to be checked
 * @return 0 if d is on the circle, otherwise the sign of the
 *         in-circle determinant (1 or -1)
 */
  private static int inCircleSign(final LayoutNode a, final LayoutNode b,
                                  final LayoutNode c, final LayoutNode d) {
    // relocate first point to 0|0
    final double dx = a.getCenterX();
    // Moving a to the origin reduces the in-circle test to a 3x3 determinant.
    final double dy = a.getCenterY();
    final double bx = b.getCenterX() - dx;
    final double by = b.getCenterY() - dy;
    final double bl = bx * bx + by * by;
    final double cx = c.getCenterX() - dx;
    final double cy = c.getCenterY() - dy;
    final double cl = cx * cx + cy * cy;

    double mx, my, mz;
    mx = cy * bl - by * cl;
    my = bx * cl - cx * bl;
    mz = by * cx - bx * cy;

    // result
    final double rx, ry;
    rx = d.getCenterX() - dx;
    ry = d.getCenterY() - dy;
    // Example: a(0,0), b(1,0), c(0,1) give m = (1,1,-1). d(0.5,0.5) gives 0.5 (inside, 1). d(2,2)
    // gives -4 (outside, -1).
    final double result = mx * rx + my * ry + mz * (rx * rx + ry * ry);

    // Only an exact zero counts as lying on the circle.
    return result != 0.0 ? (result > 0.0 ? 1 : -1) : 0;
  }


    /**
     * Creates the initial triangulation.
     */
    private static Edge buildTriangulation(final LayoutData data,
                                               final LayoutNode[] nodes,
                                               final EdgeMap bookKeep) {
      boolean ABORT = LayoutFacade.ABORT;
        if (nodes.length < 2) {
            // we do nothing if less than two nodes have been given
            return null;
        }
        final AbstractGraphLayout graph = data.getGraph();
        LayoutNode f = nodes[0];
        // The first two nodes are joined by two half edges that are registered as each other's
        // buddy.
        LayoutNode s = nodes[1];
        // place f and s
        final Edge a = graph.createEdge(f.getNode(), s.getNode());
        final Edge b = graph.createEdge(s.getNode(), f.getNode());
        bookKeep.put(a, b);
        bookKeep.put(b, a);

        // place the other nodes in the initial embedding
    outer_loop:
        for (int i = 2; i < nodes.length; i++) {
            // candidate edge
            Edge e = s.getNode().getLastEdge();

            // The candidate edge comes from the previously inserted node. When aborted, that edge
            // is returned instead of the outer edge.
            if(ABORT) return e;

            // s moves to the new node only after its predecessor's edge has been taken.
            s = nodes[i];

            for (;;) {
                // Steps backwards with previousFace until an edge is found that the new node is
                // not outside of. From there it walks forward.
                e = previousFace(e, bookKeep);
                if (!isOutsideEdge(s, e, data)) {
                    // walk forward along the hull
                    for (;;) {
                        final Edge n = nextFace(e, bookKeep);
                        // create the half edges to the new node
                        // and continue while outside the convex hull
                        final Edge h = graph.insertEdge(n.getSource(), n, 
                                        s.getNode(), null, 0, 0);
                        // Each connection is a pair of half edges. h is inserted relative to n in
                        // the source's edge order, and i2 starts at the new node.
                        final Edge i2 = graph.createEdge(s.getNode(), 
                                                          n.getSource());
                        bookKeep.put(h, i2);
                        bookKeep.put(i2, h);
                        e = n;
                        if (!isOutsideEdge(s, e, data)) {
                            continue outer_loop;
                        }
                        if(ABORT) return graph.getOuterEdge();
                    }
                }
            }
        }
        return graph.getOuterEdge();
    }

    // return the next face in counter clockwise order
    private static Edge nextFace(final Edge e, final EdgeMap bookKeep) {
        // Every edge must have a buddy in bookKeep, otherwise getNextEdge is called on null. With
        // no next edge, the buddy's source's last edge is used.
        final Edge buddy = (Edge)bookKeep.get(e);
        final Edge next = buddy.getNextEdge();
        return ((next == null) ? buddy.getSource().getLastEdge() : next);
    }

    // return the last face in counter clockwise order
    private static Edge previousFace(final Edge e, final EdgeMap bookKeep) {
        // Steps back in the source's edge order, falling back to its first edge, and returns that
        // edge's buddy.
        final Edge previous = e.getPreviousEdge();
        return (Edge)bookKeep.get(
            (previous == null) ? e.getSource().getFirstEdge() : previous);
    }

    
    private static boolean isLeftTurn(final LayoutNode n1, 
                                      final LayoutNode n2,
                                      final LayoutNode n3) {

        final double orientation = GeometryUtil.orientation(n1.getCenterX(), n1.getCenterY(),
                                                           n2.getCenterX(), n2.getCenterY(),
                                                           n3.getCenterX(), n3.getCenterY()); 
        // Collinear points do not count as a left turn.
        return orientation > 0;
    }

    // tells if node is outside the convex hull w.r.t. edge
    private static boolean isOutsideEdge(final LayoutNode n, 
                                         final Edge edge,
                                         final LayoutData data) {
        final LayoutNode eSrc = data.getLayoutNode(edge.getSource());
        final LayoutNode eTrg = data.getLayoutNode(edge.getTarget());
        // Strictly positive orientation only, so a node on the edge's line counts as not outside.
        return GeometryUtil.orientation(n.getCenterX(), n.getCenterY(),
                                          eSrc.getCenterX(), eSrc.getCenterY(),
                                          eTrg.getCenterX(), eTrg.getCenterY()) > 0;
    }
}
