/*
 * Walks from a source node over edges to a neighbour whose center shares the same x (vertical) or
 * the same y (horizontal), as judged by BendAdjuster.isClose, and lies at a greater y or x.
 * buildChain calls findNextEdge again from each newly reached node and collects the edges into an
 * EdgeGroup. It then records the first and last nodes and the distance between their centers.
 */
package app.graph.layout;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;
import app.geom.Point2D2;
import app.route.connector.RouterState;

/**
 * Chain of edges starting at a node whose following nodes are
 * aligned with it along one axis.
 */
class EdgeChain {
  private final Node2 first;
  private final Node2 last;
  private final double length;
  private final EdgeGroup edges;

  static EdgeChain buildChain(AbstractGraphLayout graph, Node2 source, boolean vertical) {
    boolean debugMode = RouterState.debugLevel != 0;

    EdgeGroup edges = new EdgeGroup();
    Node2 node = source;

    // Each step moves to a strictly greater y (or x), so no node is visited twice and the walk
    // ends on a finite graph.
    for (Edge next = findNextEdge(graph, node, vertical); next != null;
             next = findNextEdge(graph, node, vertical)) {
      node = next.opposite(node);
      edges.add(next);

      if (debugMode) {
        break;
      }
    }

    // No qualifying edge from the source gives the empty chain rather than a chain of one node.
    if (edges.isEmpty()) {
      return new EdgeChain();
    } else {
      // For example, centers at (0,0) and (0,30) give a length of 30, however many edges lie
      // between them.
      return new EdgeChain(
          edges, source, node, graph.getCenter(source).distance(graph.getCenter(node)));
    }
  }

  private static Edge findNextEdge(AbstractGraphLayout graph, Node2 node, boolean vertical) {
    boolean debugMode = RouterState.debugLevel != 0;

    Point2D2 start = graph.getCenter(node);

    // Adjacent edges are tried in cursor order and the first match wins. Using opposite lets an
    // edge count whichever end the current node is.
    for (EdgeCursor ec = node.adjacentEdges(); ec.valid(); ec.next()) {
      Point2D2 loc = graph.getCenter(ec.edge().opposite(node));

      if ((vertical && BendAdjuster.isClose(start.getX(), loc.getX())
               && (start.getY() < loc.getY()))
              || (!vertical && BendAdjuster.isClose(start.getY(), loc.getY())
                  && (start.getX() < loc.getX()))) {
        return ec.edge();
      }

      if (debugMode) {
        break;
      }
    }

    return null;
  }

  private EdgeChain() {
    this.edges = new EdgeGroup();

    this.first = null;
    this.last = null;
    // Negative infinity makes an empty chain compare below any real length, and both ends stay
    // null.
    this.length = Double.NEGATIVE_INFINITY;
  }

  private EdgeChain(EdgeGroup edges, Node2 first, Node2 last, double dist) {
    this.edges = edges;

    this.first = first;
    this.last = last;
    this.length = dist;
  }

  EdgeGroup getEdges() {
    return edges;
  }

  Node2 getFirst() {
    return first;
  }

  Node2 getLast() {
    return last;
  }

  double getLength() {
    return length;
  }

  public String toString() {
    return (((((("[first=" + first) + " last=") + last) + " length=") + length)
          + "]");
  }
}
