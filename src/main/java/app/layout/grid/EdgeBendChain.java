package app.layout.grid;

import app.base.CellList;
import app.base.Edge;
import app.base.EdgeCursor;
import app.base.EdgeList;
import app.base.Node;
import app.base.NodeCursor;
import app.base.NodeList;
import app.base.NodeMap;
import app.geom.GeoPoint;
import app.geom.SegmentPath;
import app.layout.AbstractGraphLayout;
import app.util.EdgeCollector;

/**
 * An edge together with its ordered bend nodes. The source and target points captured here are
 * offsets that computePath adds to the end-node centers.
 */
class EdgeBendChain {
  private final Edge key;
  private final AbstractGraphLayout graph;
  private final GeoPoint sourcePoint;
  private final GeoPoint targetPoint;
  private final NodeList bends;

  EdgeBendChain(Edge edge, AbstractGraphLayout graph) {
    this.key = edge;
    this.graph = graph;
    sourcePoint = graph.getSourcePoint(edge);
    targetPoint = graph.getTargetPoint(edge);
    bends = new NodeList();
  }

  void addBend(Node bend) {
    bends.add(bend);
  }

  Edge getKey() {
    return key;
  }

  /**
   * Asks BendRouter to route between each pair of consecutive bends whose centers are not
   * axis-aligned. The first bend has no predecessor, so the source node is never paired.
   */
  void updateBends(NodeMap nodeLocations) {
    boolean dbg = Config.flag;
    Node prev = null;
    Node curr = null;

    NodeCursor bc = bends.nodeCursor();
    while (bc.hasNext()) {
      curr = bc.current();

      GeoPoint pStart = prev == null ? null : graph.getCenter(prev);
      GeoPoint pEnd = graph.getCenter(curr);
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
   * For each bend, hands the collector the incident edges whose end locations are not
   * axis-aligned, leaving out ignored edges.
   */
  void collectMisalignedEdges(
      AbstractGraphLayout layer, EdgeCollector bad, NodeMap nodeLocations
  ) {
    boolean dbg = Config.flag;
    NodeCursor cursor = bends.nodeCursor();
    while (true) {
      if (!cursor.hasNext()) {
        break;
      }

      Node current = cursor.current();
      EdgeList badEdges = new EdgeList();

      EdgeCursor ec = current.edges();
      for (; ec.hasNext(); ec.advance()) {
        Edge ce = ec.current();
        GeoPoint pStart = layer.getSourceLocation(ce);
        GeoPoint pEnd = layer.getTargetLocation(ce);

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
   * Returns source, bends and target in order. The chain's own bend list is not changed.
   */
  NodeList copyBends() {
    NodeList result = new NodeList(bends);
    result.addFirst(key.getSource());
    result.addLast(key.getTarget());
    return result;
  }

  /**
   * The path begins at the source center plus the source offset and ends at the target center plus
   * the target offset.
   */
  SegmentPath computePath() {
    boolean dbg = Config.flag;
    CellList bendPoints = new CellList();

    GeoPoint srcCenter = graph.getCenter(key.getSource());
    bendPoints.add(new GeoPoint(
        srcCenter.getX() + sourcePoint.getX(),
        srcCenter.getY() + sourcePoint.getY()
    ));

    if (!bends.isEmpty()) {
      bendPoints.appendAll(graph.getEdgeBends(bends.last().getEntryEdge()));

      NodeCursor cursor = bends.nodeCursor();
      do {
        if (!cursor.hasNext()) {
          break;
        }
        Node node = cursor.current();
        bendPoints.add(graph.getCenter(node));
        bendPoints.appendAll(graph.getEdgeBends(node.getExitEdge()));
        cursor.advance();
      } while (!dbg);
    }
    GeoPoint tgtCenter = graph.getCenter(key.getTarget());
    bendPoints.add(new GeoPoint(
        tgtCenter.getX() + targetPoint.getX(),
        tgtCenter.getY() + targetPoint.getY()
    ));
    return new SegmentPath(bendPoints);
  }

  /**
   * Already placed edges are left untouched. The path is computed before the bend nodes are
   * removed, because it reads their centers and edges. The chain is empty afterwards.
   */
  void commitBends(NodeMap nodeMap) {
    boolean dbg = Config.flag;
    if (graph.isPlaced(key)) {
      return;
    }

    graph.clearEdge(key);
    graph.setEdgePath(key, computePath());

    NodeCursor cursor = bends.nodeCursor();
    do {
      if (!cursor.hasNext()) {
        break;
      }
      Node node = cursor.current();
      // Each bend is taken out of its tracker and its map entry cleared before the node itself is
      // removed.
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
   * True only when source, target and every bend sit exactly at their recorded positions, with no
   * tolerance. Every one of them needs an entry in originalPositions.
   */
  boolean isUnchanged(NodeMap originalPositions) {
    boolean dbg = Config.flag;

    if (((GeoPoint) originalPositions.get(key.getSource())).equals(graph.getCenter(key.getSource())) &&
        ((GeoPoint) originalPositions.get(key.getTarget())).equals(graph.getCenter(key.getTarget()))) {
      NodeCursor cursor = bends.nodeCursor();
      boolean result = true;
      do {
        if (!cursor.hasNext()) {
          break;
        }

        Node node = cursor.current();
        result = ((GeoPoint) originalPositions.get(node)).equals(graph.getCenter(node));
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
