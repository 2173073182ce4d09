package app.util;

import java.util.LinkedHashMap;
import java.util.Map;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Graph;
import app.graph.Node2;
import app.graph.PointIterator;

/**
 * Copies the part of a graph induced by chosen nodes into a new graph, through a copy factory
 * that creates the new graph and its elements.
 */
public class GroupCoordinateOrder {
  private final GraphCopyFactory factory;

  public GroupCoordinateOrder(GraphCopyFactory factory) {
    this.factory = factory;
  }

  /**
   * Returns a new graph holding a copy of each node the cursor yields from its position on and
   * a copy of each edge of the source whose end nodes are both among them. Nodes are copied in
   * cursor order, edges in source order. The factory then sees the maps from original to copy.
   */
  public Graph createCopy(Graph source, PointIterator nodes) {
    Graph target = factory.createGraph();
    Map nodeMap = new LinkedHashMap();
    Map edgeMap = new LinkedHashMap();
    for (; nodes.ok(); nodes.next()) {
      Node2 node = (Node2) nodes.current();
      if (!nodeMap.containsKey(node)) {
        nodeMap.put(node, factory.mapNode(target, node));
      }
    }
    for (EdgeCursor ec = source.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      Node2 copySource = (Node2) nodeMap.get(edge.source());
      Node2 copyTarget = (Node2) nodeMap.get(edge.target());
      if (copySource != null && copyTarget != null) {
        edgeMap.put(edge, factory.mapEdge(target, copySource, copyTarget, edge));
      }
    }
    factory.onElementsMapped(source, target, nodeMap, edgeMap);
    factory.onGraphCopied(source, target);
    return target;
  }
}
