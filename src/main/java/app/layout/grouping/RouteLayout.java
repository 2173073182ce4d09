package app.layout.grouping;

import java.util.Comparator;

import app.geom.Bounds;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeMap;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.DefaultGraphLayout;
import app.layout.Keys;
import app.util.Maps;

/**
 * Facade of a layout process for grouped structures.
 */
abstract class RouteLayout {
  /**
   * Temporary mapping from original nodes to the copies.
   */
  private IntMap nodeToCopy;
  
  /**
   * Temporary reverse mapping from copied nodes to their originals.
   */
  private IntMap copyToNode;
  
  /**
   * Temporary mapping from original edges to the copies.
   */
  private EdgeMap originalToNewEdge;
  
  /**
   * Temporary reverse mapping from copied edges to their originals.
   */
  private EdgeMap newToOriginalEdge;
  
  private Comparator comparator;

  public Comparator getComparator() {
    return comparator;
  }

  public void setComparator(final Comparator comparator) {
    this.comparator = comparator;
  }

  /**
   * Builds a chain: distance first, wrapped by node type when a type map exists, then by group
   * index when groups exist. The last wrapper added is the outermost.
   */
  static Comparator createComparator(final AbstractGroupLayouter g) {
    final AbstractGraphLayout graph = g.graph;
    Comparator result = new DistanceComparator(graph);
    final NodeMap types = graph.getNodeMap(Keys.NODE_TYPE_KEY);
    if (types != null) {
      final AbstractPathComparator p = new NodeTypeGroupComparator(graph,
          types);
      p.setComparator(result);
      result = p;
    }
    if (!g.groups.isEmpty()) {
      final AbstractPathComparator p = new GroupIndexComparator(g);
      p.setComparator(result);
      result = p;
    }
    return result;
  }

  /**
   * Applies the layout process of the group's paths to the given graph.
   * @param g the layouter whose nodes are laid out
   */
  public void applyLayout(final AbstractGroupLayouter g) {
    // An empty node set returns before prepareGraph, so neither hook runs.
    if (g.nodes.isEmpty()) {
      return;
    }
    final AbstractGraphLayout source = g.graph;
    prepareGraph(g, source);
    // The maps are recreated on every run, so the lookups refer to the latest copy. Before the
    // first run they return null.
    nodeToCopy = Maps.createNodeMap();
    copyToNode = Maps.createNodeMap();
    originalToNewEdge = Maps.createEdgeMap();
    newToOriginalEdge = Maps.createEdgeMap();
    final DefaultGraphLayout copy = buildCopy(g.nodes, source);
    // The copies are sorted, but the comparator sees their originals.
    if (comparator != null) {
      copy.sort(new OrderedPathComparator(this, comparator));
    }
    applyToGraph(copy);
    // Order matters: the layout runs on the copy, positions are written back, and only then does
    // finishGraph see both graphs.
    copyGraph(copy, source);
    finishGraph(g, source, copy);
  }

  private void copyGraph(final AbstractGraphLayout src, final AbstractGraphLayout dst) {
    // major step: reproduce changes made to the copy's graph
    for (NodeCursor nc = src.nodeCursor(); nc.ok(); nc.next()) {
      final Node2 print = originalOf(nc.node());
      dst.setCenter(print, src.getCenter(nc.node()));
    }
    for (EdgeCursor ec = src.edgeCursor(); ec.ok(); ec.next()) {
      // Every copied edge was recorded in buildCopy, so its original is always found.
      dst.setEdgePath(originalEdgeOf(ec.edge()), src.getEdgePathWithEnds(ec.edge()));
    }
  }

  /**
   * Returns the copied version of the given node.
   */
  Node2 copyOf(final Node2 node) {
    return nodeToCopy == null ? null : (Node2) nodeToCopy.get(node);
  }

  /**
   * Returns the original version of the given copied node.
   */
  Node2 originalOf(final Node2 print) {
    return copyToNode == null ? null : (Node2) copyToNode.get(print);
  }

  /**
   * Returns the newly created edge of the given original, if any.
   */
  Edge newEdgeOf(final Edge edge) {
    return originalToNewEdge == null ? null : (Edge) originalToNewEdge
        .get(edge);
  }

  /**
   * Returns the original edge of the given newly created edge, if any.
   */
  Edge originalEdgeOf(final Edge edge) {
    return newToOriginalEdge == null ? null : (Edge) newToOriginalEdge
        .get(edge);
  }

  /**
   * Does layout processing on the given graph.
   * @param g the graph to lay out
   */
  protected abstract void applyToGraph(AbstractGraphLayout g);

  /**
   * Called before the copy process happens.
   * @param facade parent layout facade
   * @param copy the graph that is copied
   */
  protected void prepareGraph(final AbstractGroupLayouter facade,
      final AbstractGraphLayout copy) {
    // nothing so far
  }

  /**
   * Called after the copy process happened.
   * @param facade parent layout facade
   * @param orig original graph
   * @param copy target graph
   */
  protected void finishGraph(final AbstractGroupLayouter facade,
      final AbstractGraphLayout orig, final AbstractGraphLayout copy) {
    // nothing so far
  }

  private DefaultGraphLayout buildCopy(final NodeCollection nc, 
      final AbstractGraphLayout src) {
    final DefaultGraphLayout dst = new DefaultGraphLayout();
    for (NodeCursor nci = nc.nodes(); nci.ok(); nci.next()) {
      final Bounds size = src.getSize(nci.node());
      final Node2 print = dst.createNode();
      dst.setSize(print, size);
      dst.setLocation(print, src.getLocation(nci.node()));
      nodeToCopy.set(nci.node(), print);
      copyToNode.set(print, nci.node());
    }
    // The second pass needs every node mapped first. Edges to nodes outside nc map to null and are
    // dropped. Only out-edges are walked, so each edge is copied once.
    for (NodeCursor nci = nc.nodes(); nci.ok(); nci.next()) {
      final Node2 src2 = nci.node();
      final Node2 dst2 = (Node2) nodeToCopy.get(src2);
      for (EdgeCursor eci = src2.outEdges(); eci.ok(); eci.next()) {
        final Node2 tgt = (Node2) nodeToCopy.get(eci.edge()
            .target());
        if (tgt != null) {
          final Edge edge = dst.createEdge(dst2, tgt);
          originalToNewEdge.set(eci.edge(), edge);
          newToOriginalEdge.set(edge, eci.edge());
        }
      }
    }
    return dst;
  }

}
