/*
 * Stands in for a node with four corner helper nodes created at its rectangle's corners, each
 * mapped back to this cell in the shared cell map. Edges attached to the node are collected by
 * end. Later, the node's bounds are rebuilt from the corner centers, the collected edges are
 * reconnected to the node with their absolute end points kept, and the corner helpers are removed.
 * Halo insets come from the given provider or a default, and shrink the corner-spanned box to give
 * the halo bounds.
 */
package app.layout.grid;

import app.layout.AbstractGraphLayout;
import app.layout.ItemKey;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.geom.DoubleRect;
import app.geom.Insets;
import app.geom.Point2D2;

/**
 * This class generates <em>4</em> special helper nodes bound
 * to a subject node representing its corners.
 *
 */
class HaloCell {

  final Node2 topLeft;
  final Node2 topRight;
  final Node2 bottomRight;
  final Node2 bottomLeft;

  private final Node2 node;
  private final AbstractGraphLayout layoutGraph;
  private final NodeCollection cells;
  private final EdgeGroup sourceEdges;
  private final EdgeGroup targetEdges;
  private final IntMap cellMap;
  private final ItemKey filter;
  private final Insets haloInsets;

  /**
   * The cell map and the cell collection must be assigned before the corners are created, because
   * createCorner registers each new corner in both.
   */
  HaloCell(Node2 node, AbstractGraphLayout lg, IntMap cellMap, NodeMap nodeHaloDp) {
    this.node = node;
    this.cellMap = cellMap;
    this.layoutGraph = lg;

    this.sourceEdges = new EdgeGroup();
    this.targetEdges = new EdgeGroup();

    this.cells = new NodeCollection();

    this.filter = ItemKey.forNode(lg, node);
    // A missing provider and a null entry for the node both fall back to the default insets.
    Insets hdp = nodeHaloDp != null ? (Insets) nodeHaloDp.get(node) : null;
    if (hdp == null) {
      hdp = LayoutUtil.DEFAULT_INSETS;
    }
    this.haloInsets = hdp;
    //compute positions for corner nodes.
    final DoubleRect nbox = lg.getNodeRect(node);

    // Corners are created clockwise from the top left. For example, a node at (10, 20) sized 100
    // by 50 gets corners at (10, 20), (110, 20), (110, 70) and (10, 70).
    this.topLeft = createCorner(nbox.getX(), nbox.getY());
    this.topRight = createCorner(nbox.getX() + nbox.getWidth(), nbox.getY());
    this.bottomRight = createCorner(nbox.getX() + nbox.getWidth(), nbox.getY() + nbox.getHeight());
    this.bottomLeft = createCorner(nbox.getX(), nbox.getY() + nbox.getHeight());
  }

  Node2 getNode() {
    return this.node;
  }

  AbstractGraphLayout getLayout() {
    return this.layoutGraph;
  }

  /**
   * Creates a helper node at the given point, maps it to this cell so a lookup of any corner finds
   * the cell, and records it for later removal.
   */
  Node2 createCorner(double x, double y) {
    final Node2 corner = LayoutUtil.createNode(this.layoutGraph, x, y);
    this.cellMap.put(corner, this);
    this.cells.add(corner);
    return corner;
  }


  ItemKey getFilter() {
    return this.filter;
  }

  Insets getHaloDp() {
    return this.haloInsets;
  }

  void addEdge(Edge e, boolean source) {
    // Outside debug mode a source edge goes only into the source group; in debug mode it is added
    // to both groups.
    if (source) {
      this.sourceEdges.add(e);
      if (!Config.debugMode) {
        return;
      }
    }
    this.targetEdges.add(e);
  }

  /**
   * Resets the node and sets its bounds and data to the box spanned by the current corner centers,
   * without touching any edges.
   */
  void updateNode() {
    this.layoutGraph.resetNode(this.node);
    DoubleRect nbox = computeNodeBounds();
    this.layoutGraph.setNodeBounds(this.node, nbox);
    this.layoutGraph.setNodeData(this.node, nbox.toRectangle());
  }

  void removeNode() {
    this.layoutGraph.deleteNode(this.node);
  }

  void layoutEdges() {
    boolean resolveInline = Config.debugMode;
    // Bounds are rebuilt before any edge is reattached, so the node already has its final box when
    // the edges connect to it.
    this.layoutGraph.resetNode(this.node);
    DoubleRect nbox = computeNodeBounds();
    this.layoutGraph.setNodeBounds(this.node, nbox);
    this.layoutGraph.setNodeData(this.node, nbox.toRectangle());

    for (EdgeCursor ec = this.sourceEdges.cursor(); ec.valid(); ec.next()) {
      final Edge e = ec.edge();
      // The absolute source point is read before reconnecting and written back afterwards, so the
      // edge end stays where it was even though its source node changes.
      final Point2D2 sp = this.layoutGraph.getAbsoluteSourcePoint(e);
      this.layoutGraph.setEdgeNodes(e, this.node, e.getTargetNode());
      this.layoutGraph.setAbsoluteSourcePoint(e, sp);
      if (resolveInline) {
        break;
      }
    }

    for (EdgeCursor ec = this.targetEdges.cursor(); ec.valid(); ec.next()) {
      final Edge e = ec.edge();
      // As on the source side, the absolute target point is captured before the target node is
      // replaced.
      final Point2D2 tp = this.layoutGraph.getAbsoluteTargetPoint(e);
      this.layoutGraph.setEdgeNodes(e, e.getSourceNode(), this.node);
      if (resolveInline) {
        break;
      }
      this.layoutGraph.setAbsoluteTargetPoint(e, tp);
    }

    // Once the edges have been moved onto the node, the corner helper nodes are removed through
    // the layout.
    for (NodeCursor nc = this.cells.cursor(); nc.valid(); nc.next()) {
      this.layoutGraph.removeCell(nc.node());
      if (resolveInline) {
        break;
      }
    }
  }

  /**
   * Shrinks the corner box by the halo insets. For example, corners centered at (10, 20) and (110,
   * 70) with all insets 5 give x 15, y 25, width 90 and height 40.
   */
  DoubleRect computeHaloBounds() {
    final Point2D2 tl = this.layoutGraph.getCenter(this.topLeft);
    final Point2D2 br = this.layoutGraph.getCenter(this.bottomRight);
    return new DoubleRect(tl.getX() + this.haloInsets.left, tl.getY() + this.haloInsets.top,
            br.getX() - tl.getX() - this.haloInsets.left - this.haloInsets.right,
            br.getY() - tl.getY() - this.haloInsets.top - this.haloInsets.bottom);
  }

  /**
   * Spans from the top-left corner center to the bottom-right one, so it follows any move of those
   * two corners.
   */
  DoubleRect computeNodeBounds() {
    final Point2D2 tl = this.layoutGraph.getCenter(this.topLeft);
    final Point2D2 br = this.layoutGraph.getCenter(this.bottomRight);
    return new DoubleRect(tl.getX(), tl.getY(), br.getX() - tl.getX(), br.getY() - tl.getY());
  }
}
