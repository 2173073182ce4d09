package app.geom.segment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.geom.grid.Cell;
import app.geom.grid.Grid;
import app.geom.grid.Segment;
import app.graph.Edge;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node2;

/**
 * Builds the planar graph of a set of grid segments. Every cell where a segment ends, where an
 * end of another segment touches it, or where two segments cross in a cell gets one node; the
 * pieces of the segments between those cells become pairs of twin edges, one each way. Pieces
 * that several segments share become one pair, which stands for the segment that covered it
 * first. The out-edges and in-edges of every node are sorted by direction, counterclockwise
 * from the positive x axis (with y growing downwards: right, down, left, up), so that at a
 * crossing of four pieces edges 0 and 2 and edges 1 and 3 run in opposite directions.
 */
public class SegmentGraphBuilder {
  /**
   * Adds the nodes and edges to the graph of the target. cellOfNode receives the cell of
   * every new node and segmentOfEdge the segment (one of the given objects) of every new edge.
   * A segment given more than once counts once.
   */
  public void build(Grid grid, Collection segments, SegmentGraph target, IntMap cellOfNode,
      EdgeMap segmentOfEdge) {
    Graph graph = target.getGraph();
    ArrayList distinct = new ArrayList();
    IdentityHashMap seen = new IdentityHashMap();
    for (Iterator it = segments.iterator(); it.hasNext();) {
      Object segment = it.next();
      if (seen.put(segment, segment) == null) {
        distinct.add(segment);
      }
    }
    Map nodes = new HashMap();
    Set pieces = new HashSet();
    for (int i = 0; i < distinct.size(); i++) {
      Segment segment = (Segment) distinct.get(i);
      ArrayList cells = splitCells(segment, distinct);
      for (int k = 0; k + 1 < cells.size(); k++) {
        Cell from = (Cell) cells.get(k);
        Cell to = (Cell) cells.get(k + 1);
        if (!pieces.add(pieceKey(from, to))) {
          continue;
        }
        Node2 v = nodeAt(from, graph, nodes, cellOfNode);
        Node2 w = nodeAt(to, graph, nodes, cellOfNode);
        Edge forward = graph.createEdge(v, w);
        Edge backward = graph.createEdge(w, v);
        target.setTwin(forward, backward);
        target.setTwin(backward, forward);
        segmentOfEdge.set(forward, segment);
        segmentOfEdge.set(backward, segment);
      }
    }
    Comparator byDirection = new DirectionOrder(cellOfNode);
    for (Iterator it = nodes.values().iterator(); it.hasNext();) {
      Node2 node = (Node2) it.next();
      node.sortOutEdges(byDirection);
      node.sortInEdges(byDirection);
    }
  }

  private static Node2 nodeAt(Cell cell, Graph graph, Map nodes, IntMap cellOfNode) {
    Node2 node = (Node2) nodes.get(cell);
    if (node == null) {
      node = graph.createNode();
      nodes.put(cell, node);
      cellOfNode.set(node, cell);
    }
    return node;
  }

  private static Object pieceKey(Cell a, Cell b) {
    boolean ordered = a.getX() < b.getX() || a.getX() == b.getX() && a.getY() <= b.getY();
    ArrayList key = new ArrayList(2);
    key.add(ordered ? a : b);
    key.add(ordered ? b : a);
    return key;
  }

  /**
   * Returns the distinct cells on the segment where it has to be split, ordered from its start
   * to its end.
   */
  private static ArrayList splitCells(Segment segment, ArrayList all) {
    final Cell a = segment.getStart();
    Cell b = segment.getEnd();
    final long rx = b.getX() - a.getX();
    final long ry = b.getY() - a.getY();
    Set cells = new HashSet();
    cells.add(a);
    cells.add(b);
    for (int i = 0; i < all.size(); i++) {
      Segment other = (Segment) all.get(i);
      if (other == segment) {
        continue;
      }
      Cell c = other.getStart();
      Cell d = other.getEnd();
      if (liesOn(c, a, b)) {
        cells.add(c);
      }
      if (liesOn(d, a, b)) {
        cells.add(d);
      }
      Cell crossing = crossing(a, b, c, d);
      if (crossing != null) {
        cells.add(crossing);
      }
    }
    ArrayList sorted = new ArrayList(cells);
    Collections.sort(sorted, new Comparator() {
      public int compare(Object p, Object q) {
        return Long.compare(along((Cell) p), along((Cell) q));
      }

      private long along(Cell c) {
        return (c.getX() - a.getX()) * rx + (c.getY() - a.getY()) * ry;
      }
    });
    return sorted;
  }

  private static boolean liesOn(Cell c, Cell a, Cell b) {
    long cross = (long) (b.getX() - a.getX()) * (c.getY() - a.getY())
        - (long) (b.getY() - a.getY()) * (c.getX() - a.getX());
    return cross == 0
        && c.getX() >= Math.min(a.getX(), b.getX()) && c.getX() <= Math.max(a.getX(), b.getX())
        && c.getY() >= Math.min(a.getY(), b.getY()) && c.getY() <= Math.max(a.getY(), b.getY());
  }

  /**
   * Returns the cell where the segments a-b and c-d cross when they are not parallel, cross
   * within both and meet exactly in a cell; null otherwise.
   */
  private static Cell crossing(Cell a, Cell b, Cell c, Cell d) {
    long rx = b.getX() - a.getX();
    long ry = b.getY() - a.getY();
    long sx = d.getX() - c.getX();
    long sy = d.getY() - c.getY();
    long denominator = rx * sy - ry * sx;
    if (denominator == 0) {
      return null;
    }
    long qx = c.getX() - a.getX();
    long qy = c.getY() - a.getY();
    long t = qx * sy - qy * sx;
    long u = qx * ry - qy * rx;
    if (denominator < 0) {
      denominator = -denominator;
      t = -t;
      u = -u;
    }
    if (t < 0 || t > denominator || u < 0 || u > denominator) {
      return null;
    }
    if ((rx * t) % denominator != 0 || (ry * t) % denominator != 0) {
      return null;
    }
    return new Cell((int) (a.getX() + rx * t / denominator),
        (int) (a.getY() + ry * t / denominator));
  }

  /**
   * Orders edges by their direction.
   */
  private static final class DirectionOrder implements Comparator {
    private final IntMap cellOfNode;

    DirectionOrder(IntMap cellOfNode) {
      this.cellOfNode = cellOfNode;
    }

    public int compare(Object first, Object second) {
      return Double.compare(angle((Edge) first), angle((Edge) second));
    }

    /**
     * Returns the angle in [0, 2*PI) of the direction from the edge's source to its target.
     */
    private double angle(Edge edge) {
      Cell from = (Cell) cellOfNode.get(edge.source());
      Cell to = (Cell) cellOfNode.get(edge.target());
      double angle = Math.atan2(to.getY() - from.getY(), to.getX() - from.getX());
      return angle < 0.0 ? angle + 2.0 * Math.PI : angle;
    }
  }
}
