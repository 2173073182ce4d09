package app.layout2;

import app.graph.IntMap;

/**
 * The layering a composite layerer works in: the layer id of every node.
 */
class LayerContext {
  final IntMap nodeMap;

  LayerContext(IntMap nodeMap) {
    this.nodeMap = nodeMap;
  }
}
