package app.graph;

import java.util.Arrays;
import java.util.Comparator;

/**
 * A node of a {@link Graph}. Nodes are created by the graph. A node keeps its out-edges and its
 * in-edges in two ordered lists; walking all incident edges gives the out-edges first and the
 * in-edges after them. A self-loop is in both lists and counts twice in the degree.
 * <p>
 * Equality is identity. A removed node answers null to getGraph() and can be put back with
 * {@link Graph#reInsertNode(Node2)}.
 */
public class Node2 {
  /**
   * The graph the node is in, or null while it is removed.
   */
  Graph graph;
  /**
   * The graph that created the node. It never changes; maps of that graph store the node's
   * values under slot.
   */
  final Graph home;
  final int slot;
  int index;

  Node2 prevNode;
  Node2 nextNode;

  Edge firstOut;
  Edge lastOut;
  Edge firstIn;
  Edge lastIn;
  int outDegree;
  int inDegree;

  Node2(Graph home, int slot) {
    this.home = home;
    this.slot = slot;
  }

  /**
   * Returns the position of the node in its graph's node sequence, 0 to nodeCount() - 1.
   * Removing a node closes the gap.
   */
  public int index() {
    if (graph != null) {
      graph.updateNodeIndices();
    }
    return index;
  }

  public int getIndex() {
    return index();
  }

  /**
   * Returns the graph the node is in, or null if it has been removed.
   */
  public Graph getGraph() {
    return graph;
  }

  public Graph getOwner() {
    return getGraph();
  }

  public Graph getLayout() {
    return getGraph();
  }

  public Graph getData() {
    return getGraph();
  }

  /**
   * Returns the number of incident edges; a self-loop counts twice.
   */
  public int degree() {
    return outDegree + inDegree;
  }

  public int getDegree() {
    return degree();
  }

  public int inDegree() {
    return inDegree;
  }

  public int getInDegree() {
    return inDegree();
  }

  public int outDegree() {
    return outDegree;
  }

  public int getOutDegree() {
    return outDegree();
  }

  public int childCount() {
    return outDegree();
  }

  /**
   * Walks the out-edges and then the in-edges.
   */
  public EdgeCursor edges() {
    return new AdjacencyCursor(this, AdjacencyCursor.ALL);
  }

  public EdgeCursor edgeCursor() {
    return edges();
  }

  public EdgeCursor adjacentEdges() {
    return edges();
  }

  public EdgeCursor allEdges() {
    return edges();
  }

  public EdgeCursor incidentEdges() {
    return edges();
  }

  public EdgeCursor outEdges() {
    return new AdjacencyCursor(this, AdjacencyCursor.OUT);
  }

  public EdgeCursor getOutEdges() {
    return outEdges();
  }

  public EdgeCursor inEdges() {
    return new AdjacencyCursor(this, AdjacencyCursor.IN);
  }

  /**
   * Walks the targets of the out-edges, in out-edge order.
   */
  public NodeCursor successors() {
    return new NeighborCursor(this, AdjacencyCursor.OUT);
  }

  public NodeCursor children() {
    return successors();
  }

  /**
   * Walks the sources of the in-edges, in in-edge order.
   */
  public NodeCursor predecessors() {
    return new NeighborCursor(this, AdjacencyCursor.IN);
  }

  public NodeCursor getPredecessors() {
    return predecessors();
  }

  /**
   * Walks the opposite node of every incident edge, successors first.
   */
  public NodeCursor neighbors() {
    return new NeighborCursor(this, AdjacencyCursor.ALL);
  }

  public NodeCursor getNeighbors() {
    return neighbors();
  }

  public NodeCursor neighborNodes() {
    return neighbors();
  }

  public Edge firstOutEdge() {
    return firstOut;
  }

  public Edge firstOut() {
    return firstOutEdge();
  }

  public Edge getOutEdge() {
    return firstOutEdge();
  }

  public Edge getSuccessorEdge() {
    return firstOutEdge();
  }

  public Edge getExitEdge() {
    return firstOutEdge();
  }

  public Edge firstInEdge() {
    return firstIn;
  }

  public Edge getFirstInEdge() {
    return firstInEdge();
  }

  public Edge getInEdge() {
    return firstInEdge();
  }

  public Edge parentEdge() {
    return firstInEdge();
  }

  public Edge getPredecessorEdge() {
    return firstInEdge();
  }

  /**
   * Returns the first incident edge: the first out-edge, or the first in-edge if there is no
   * out-edge.
   */
  public Edge firstEdge() {
    return firstOut != null ? firstOut : firstIn;
  }

  public Edge getFirstEdge() {
    return firstEdge();
  }

  /**
   * Returns the last incident edge: the last in-edge, or the last out-edge if there is no
   * in-edge.
   */
  public Edge lastEdge() {
    return lastIn != null ? lastIn : lastOut;
  }

  public Edge getLastEdge() {
    return lastEdge();
  }

  /**
   * Returns the source of the first in-edge, or null for a node without in-edges.
   */
  public Node2 parent() {
    return firstIn != null ? firstIn.source : null;
  }

  /**
   * Returns the first edge from this node to the other node, or null.
   */
  public Edge getEdgeTo(Node2 other) {
    for (Edge e = firstOut; e != null; e = e.nextOut) {
      if (e.target == other) {
        return e;
      }
    }
    return null;
  }

  public Edge edgeTo(Node2 other) {
    return getEdgeTo(other);
  }

  /**
   * Returns the first edge from the other node to this node, or null.
   */
  public Edge getEdgeFrom(Node2 other) {
    for (Edge e = firstIn; e != null; e = e.nextIn) {
      if (e.source == other) {
        return e;
      }
    }
    return null;
  }

  /**
   * Returns an edge between this node and the other one in either direction, the outgoing one
   * first, or null.
   */
  public Edge getEdge(Node2 other) {
    Edge e = getEdgeTo(other);
    return e != null ? e : getEdgeFrom(other);
  }

  public Edge findEdge(Node2 other) {
    return getEdge(other);
  }

  /**
   * Reorders the out-edges by the comparator. The sort is stable.
   */
  public void sortOutEdges(Comparator comparator) {
    Edge[] edges = new Edge[outDegree];
    int i = 0;
    for (Edge e = firstOut; e != null; e = e.nextOut) {
      edges[i++] = e;
    }
    Arrays.sort(edges, comparator);
    firstOut = null;
    lastOut = null;
    for (i = 0; i < edges.length; i++) {
      edges[i].prevOut = lastOut;
      edges[i].nextOut = null;
      if (lastOut == null) {
        firstOut = edges[i];
      } else {
        lastOut.nextOut = edges[i];
      }
      lastOut = edges[i];
    }
  }

  /**
   * Reorders the in-edges by the comparator. The sort is stable.
   */
  public void sortInEdges(Comparator comparator) {
    Edge[] edges = new Edge[inDegree];
    int i = 0;
    for (Edge e = firstIn; e != null; e = e.nextIn) {
      edges[i++] = e;
    }
    Arrays.sort(edges, comparator);
    firstIn = null;
    lastIn = null;
    for (i = 0; i < edges.length; i++) {
      edges[i].prevIn = lastIn;
      edges[i].nextIn = null;
      if (lastIn == null) {
        firstIn = edges[i];
      } else {
        lastIn.nextIn = edges[i];
      }
      lastIn = edges[i];
    }
  }
}
