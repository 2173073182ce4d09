/*
 * Holds one edge together with an ordered list of bend nodes standing in for its route, and turns
 * them back into an edge path. Callers add bends with addBend and may realign neighbouring bends
 * with updateBends. commitBends then writes the path built by computePath and deletes the bend
 * nodes. isUnchanged compares the current centers of the endpoints and bends against a saved
 * snapshot, and copyBends gives the full node sequence from source to target.
 */
package app.layout.grid;

import app.graph.ItemList;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.graph.NodeCollection;
import app.graph.NodeMap;
import app.geom.Point2D2;
import app.geom.PointList;
import app.layout.AbstractGraphLayout;
import app.util.GraphHider;

class EdgeBendChain {
  private final Edge key;
  private final AbstractGraphLayout graph;
  /**
   * Port offsets captured at construction, relative to the node centers; computePath adds them, so
   * center (100,50) with offset (10,0) gives the first path point (110,50).
   */
  private final Point2D2 sourcePoint;
  private final Point2D2 targetPoint;
  /**
   * Bend nodes in route order from source to target; emptied by commitBends.
   */
  private final NodeCollection bends;

  EdgeBendChain(Edge edge, AbstractGraphLayout graph) {
    this.key = edge;
    this.graph = graph;
    sourcePoint = graph.getSourcePoint(edge);
    targetPoint = graph.getTargetPoint(edge);
    bends = new NodeCollection();
  }

  void addBend(Node2 bend) {
    bends.add(bend);
  }

  Edge getKey() {
    return key;
  }

  /**
   * Walks neighbouring bend pairs and asks BendRouter.routeBetween to reroute between two bends
   * whose centers are neither horizontal nor vertical within 0.1; the first bend has no
   * predecessor and is never rerouted on its own.
   */
  void updateBends(NodeMap nodeLocations) {
    boolean dbg = Config.flag;
    Node2 prev = null;
    Node2 curr = null;

    NodeCursor bc = bends.nodeCursor();
    while (bc.hasNext()) {
      curr = bc.current();

      Point2D2 pStart = prev == null ? null : graph.getCenter(prev);
      Point2D2 pEnd = graph.getCenter(curr);
      if (pStart != null && !EdgeRouter2.isAligned(pStart, pEnd)) {
        BendRouter.routeBetween(prev, curr, nodeLocations);
      }
      prev = curr;
      bc.advance();
      if (dbg) {
        break;
      }
    }
  }

  /**
   * For each bend, gathers its incident edges whose endpoints in layer are not axis-aligned and
   * hands that group to bad.collect, even when the group is empty.
   */
  void collectMisalignedEdges(
      AbstractGraphLayout layer, GraphHider bad, NodeMap nodeLocations
  ) {
    boolean dbg = Config.flag;
    NodeCursor cursor = bends.nodeCursor();
    while (true) {
      if (!cursor.hasNext()) {
        break;
      }

      Node2 current = cursor.current();
      EdgeGroup badEdges = new EdgeGroup();

      EdgeCursor ec = current.edges();
      for (; ec.hasNext(); ec.advance()) {
        Edge ce = ec.current();
        Point2D2 pStart = layer.getSourceLocation(ce);
        Point2D2 pEnd = layer.getTargetLocation(ce);

        // Edges that BendRouter.isIgnored reports for nodeLocations stay out of the group even
        // when misaligned.
        if (!EdgeRouter2.isAligned(pStart, pEnd) && !BendRouter.isIgnored(ce, nodeLocations)) {
          badEdges.add(ce);
        }
        if (dbg) {
          break;
        }
      }
      bad.collect(badEdges);
      cursor.advance();
      if (dbg) {
        break;
      }
    }
  }

  /**
   * The result runs from the edge's source through the bends to its target.
   */
  NodeCollection copyBends() {
    NodeCollection result = new NodeCollection(bends);
    result.addFirst(key.getSource());
    result.addLast(key.getTarget());
    return result;
  }

  /**
   * Builds source port point, then the stored bends of the first bend's entry edge, then for each
   * bend its center followed by the stored bends of its exit edge, then the target port point;
   * with no bends the path has just the two port points.
   */
  PointList computePath() {
    boolean dbg = Config.flag;
    ItemList bendPoints = new ItemList();

    Point2D2 srcCenter = graph.getCenter(key.getSource());
    bendPoints.add(new Point2D2(
        srcCenter.getX() + sourcePoint.getX(),
        srcCenter.getY() + sourcePoint.getY()
    ));

    if (!bends.isEmpty()) {
      bendPoints.appendAll(graph.getEdgeBends(bends.first().getEntryEdge()));

      NodeCursor cursor = bends.nodeCursor();
      do {
        if (!cursor.hasNext()) {
          break;
        }
        Node2 node = cursor.current();
        bendPoints.add(graph.getCenter(node));
        bendPoints.appendAll(graph.getEdgeBends(node.getExitEdge()));
        cursor.advance();
      } while (!dbg);
    }
    Point2D2 tgtCenter = graph.getCenter(key.getTarget());
    bendPoints.add(new Point2D2(
        tgtCenter.getX() + targetPoint.getX(),
        tgtCenter.getY() + targetPoint.getY()
    ));
    return new PointList(bendPoints);
  }

  /**
   * Does nothing for an edge the graph reports as placed; otherwise replaces its path and deletes
   * every bend node, leaving the chain empty.
   */
  void commitBends(NodeMap nodeMap) {
    boolean dbg = Config.flag;
    if (graph.isPlaced(key)) {
      return;
    }

    // The path is computed before any bend node is removed, because computePath reads their
    // centers and edges.
    graph.clearEdge(key);
    graph.setEdgePath(key, computePath());

    NodeCursor cursor = bends.nodeCursor();
    do {
      if (!cursor.hasNext()) {
        break;
      }
      Node2 node = cursor.current();
      // A ZTracker stored for the bend drops it and its map entry is cleared, so no entry keeps
      // pointing at the deleted node; a null nodeMap skips this step.
      ZTracker tracker = nodeMap == null ? null : (ZTracker) nodeMap.get(node);
      if (tracker != null) {
        tracker.remove(node);
        nodeMap.put(node, null);
      }
      graph.removeNode(node);
      cursor.advance();
    } while (!dbg);
    bends.clear();
  }

  /**
   * True only when source, target and every bend still sit at the centers recorded in
   * originalPositions; each of these nodes needs an entry there, as a missing one leads to a
   * NullPointerException on equals.
   */
  boolean isUnchanged(NodeMap originalPositions) {
    boolean dbg = Config.flag;

    if (((Point2D2) originalPositions.get(key.getSource())).equals(graph.getCenter(key.getSource())) &&
        ((Point2D2) originalPositions.get(key.getTarget())).equals(graph.getCenter(key.getTarget()))) {
      NodeCursor cursor = bends.nodeCursor();
      boolean result = true;
      do {
        if (!cursor.hasNext()) {
          break;
        }

        Node2 node = cursor.current();
        result = ((Point2D2) originalPositions.get(node)).equals(graph.getCenter(node));
        if (!result) {
          return false;
        }
        cursor.advance();
      } while (!dbg);
      return result;
    }
    return false;
  }

  static Edge keyOf(EdgeBendChain chain) {
    return chain.key;
  }
}
