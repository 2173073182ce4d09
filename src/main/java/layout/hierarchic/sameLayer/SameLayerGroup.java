package layout.hierarchic.sameLayer;

import java.util.HashMap;
import java.util.Map;

import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.PointCursor;
import app.layout.AbstractGraphLayout;

/**
 * The same-layer leaves of one root node, sorted by the side they go to: left and right of the
 * root in its layer, or into the layer above (lower nodes) or below (upper nodes) it. A group is
 * pending while it may be placed again once the layers are ordered.
 */
final class SameLayerGroup {
  private final SameLayerAssigner assigner;
  private final Node2 root;
  private final LayerList layers;
  private Layer rootLayer;
  private Layer topLayer;
  private Layer bottomLayer;
  private final NodeCollection leftNodes = new NodeCollection();
  private final NodeCollection rightNodes = new NodeCollection();
  private final NodeCollection upperNodes = new NodeCollection();
  private final NodeCollection lowerNodes = new NodeCollection();
  /**
   * The left and right nodes whose side a constraint or port chose, in the order they were given
   * it; they stay in that order beside the root.
   */
  private final NodeCollection recorded = new NodeCollection();
  /**
   * The layer each member goes to, as assignNodes found it.
   */
  private final Map targets = new HashMap();
  private boolean pending;

  /**
   * The root's layer is looked up in the layers when none is given.
   */
  SameLayerGroup(SameLayerAssigner assigner, Node2 root, LayerList layers, Layer rootLayer) {
    this.assigner = assigner;
    this.root = root;
    this.layers = layers;
    this.rootLayer = rootLayer != null ? rootLayer : findLayer(layers, root);
  }

  private static Layer findLayer(LayerList layers, Node2 node) {
    for (int i = 0; i < layers.size(); i++) {
      if (layers.getNode(i).getNodes().contains(node)) {
        return layers.getNode(i);
      }
    }
    return null;
  }

  /**
   * The index of the root's layer.
   */
  static int layerOf(SameLayerGroup group) {
    return group.rootLayer.getIndex();
  }

  /**
   * Puts the group at the root's layer; the layers above and below it become its top and bottom
   * layers, none at the first or last layer.
   */
  static void attachLayer(SameLayerGroup group, LayerList layers, Layer layer) {
    group.rootLayer = layer;
    int index = layer.getIndex();
    group.topLayer = index > 0 ? layers.getNode(index - 1) : null;
    group.bottomLayer = index + 1 < layers.size() ? layers.getNode(index + 1) : null;
  }

  static Layer topLayer(SameLayerGroup group) {
    return group.topLayer;
  }

  static Layer bottomLayer(SameLayerGroup group) {
    return group.bottomLayer;
  }

  static void setTopLayer(SameLayerGroup group, Layer layer) {
    group.topLayer = layer;
  }

  static void setBottomLayer(SameLayerGroup group, Layer layer) {
    group.bottomLayer = layer;
  }

  static NodeCollection leftNodes(SameLayerGroup group) {
    return group.leftNodes;
  }

  static NodeCollection rightNodes(SameLayerGroup group) {
    return group.rightNodes;
  }

  static NodeCollection upperNodes(SameLayerGroup group) {
    return group.upperNodes;
  }

  static NodeCollection lowerNodes(SameLayerGroup group) {
    return group.lowerNodes;
  }

  static boolean needsRelayout(SameLayerGroup group) {
    return group.pending;
  }

  static void setPending(SameLayerGroup group, boolean pending) {
    group.pending = pending;
  }

  /**
   * Notes that a constraint or port chose the side of the node.
   */
  void recordNode(Node2 node) {
    recorded.add(node);
  }

  /**
   * Gives every member the layer of its side and frees it from the pinned candidates.
   */
  void assignNodes(AbstractGraphLayout graph) {
    assign(leftNodes, rootLayer);
    assign(rightNodes, rootLayer);
    assign(lowerNodes, topLayer);
    assign(upperNodes, bottomLayer);
  }

  private void assign(NodeCollection nodes, Layer layer) {
    for (NodeCursor nc = nodes.nodeCursor(); nc.ok(); nc.next()) {
      targets.put(nc.node(), layer);
      SameLayerAssigner.getPinnedSet(assigner).clear(nc.node());
    }
  }

  /**
   * Takes the members out of the layers again, so that the group can be placed anew.
   */
  void reset() {
    for (int i = 0; i < layers.size(); i++) {
      NodeCollection nodes = layers.getNode(i).getNodes();
      for (PointCursor cell = nodes.firstCell(); cell != null;) {
        PointCursor next = cell.next();
        if (targets.containsKey(cell.current())) {
          nodes.removeCell(cell);
        }
        cell = next;
      }
    }
  }

  /**
   * Puts the left nodes right before the root and the right nodes right after it, and the lower
   * and upper nodes into the layers above and below, at the root's place in its layer. With a
   * router, the edges from the left and right nodes to the root are routed as same-layer edges.
   */
  void place(AbstractGraphLayout graph, LayerList layers, SameLayerEdgeRouter router) {
    NodeCollection layer = rootLayer.getNodes();
    PointCursor rootCell = layer.find(root);
    for (NodeCursor nc = ordered(leftNodes).nodeCursor(); nc.ok(); nc.next()) {
      layer.insertBefore(nc.node(), rootCell);
    }
    PointCursor last = rootCell;
    for (NodeCursor nc = ordered(rightNodes).nodeCursor(); nc.ok(); nc.next()) {
      last = layer.insertAfter(nc.node(), last);
    }
    int place = rootLayer.getNodes().indexOf(root);
    insertAt(lowerNodes, topLayer, place);
    insertAt(upperNodes, bottomLayer, place);
    if (router != null) {
      routeSideEdges(graph, leftNodes, router);
      routeSideEdges(graph, rightNodes, router);
    }
  }

  /**
   * The nodes with the recorded ones first, in the order they were recorded.
   */
  private NodeCollection ordered(NodeCollection nodes) {
    NodeCollection result = new NodeCollection();
    for (NodeCursor nc = recorded.nodeCursor(); nc.ok(); nc.next()) {
      if (nodes.contains(nc.node())) {
        result.add(nc.node());
      }
    }
    for (NodeCursor nc = nodes.nodeCursor(); nc.ok(); nc.next()) {
      if (!result.contains(nc.node())) {
        result.add(nc.node());
      }
    }
    return result;
  }

  private static void insertAt(NodeCollection nodes, Layer layer, int place) {
    for (NodeCursor nc = nodes.nodeCursor(); nc.ok(); nc.next()) {
      NodeCollection target = layer.getNodes();
      if (place >= target.size()) {
        target.add(nc.node());
      } else {
        target.insertBefore(nc.node(), target.getCell(place));
      }
    }
  }

  private void routeSideEdges(AbstractGraphLayout graph, NodeCollection nodes, SameLayerEdgeRouter router) {
    EdgeGroup edges = new EdgeGroup();
    for (NodeCursor nc = nodes.nodeCursor(); nc.ok(); nc.next()) {
      for (EdgeCursor ec = nc.node().edges(); ec.ok(); ec.next()) {
        if (ec.edge().opposite(nc.node()) == root) {
          edges.add(ec.edge());
        }
      }
    }
    for (EdgeCursor ec = edges.edgeCursor(); ec.ok(); ec.next()) {
      router.routeEdge(graph, ec.edge());
    }
  }
}
