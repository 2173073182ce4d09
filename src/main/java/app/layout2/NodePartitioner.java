package app.layout2;

import app.graph.IntMap;
import app.graph.NodeCollection;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;

/**
 * Puts each node into one of count partitions, writing its partition id; it may read the start
 * and end nodes and the layer, order, port constraint and port group providers of the graph.
 */
interface NodePartitioner {
  void partition(Object settings, AbstractGraphLayout graph, IntMap partitionIds, int count,
      NodeCollection inNodes, NodeCollection outNodes, NodeMap layers, NodeMap orders,
      NodeMap sourceConstraints, NodeMap targetConstraints, NodeMap sourceGroups, NodeMap targetGroups);
}
