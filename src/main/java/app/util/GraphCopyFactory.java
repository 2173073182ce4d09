package app.util;

import java.util.Map;

import app.graph.Edge;
import app.graph.Graph;
import app.graph.Node2;

/**
 * Makes the copies when a graph is copied: the target graph, and one node and one edge in it for
 * each original.
 */
public interface GraphCopyFactory {
  /**
   * Creates in the target graph the copy of the original node and returns it.
   */
  Node2 mapNode(Graph targetGraph, Node2 original);

  /**
   * Creates in the target graph, between the copies of the end nodes, the copy of the original
   * edge and returns it.
   */
  Edge mapEdge(Graph targetGraph, Node2 newSource, Node2 newTarget, Edge original);

  /**
   * Creates an empty graph to copy into.
   */
  Graph createGraph();

  /**
   * Called once all nodes and edges have been copied.
   */
  void onGraphCopied(Graph sourceGraph, Graph targetGraph);

  /**
   * Called with the maps from each original node and edge to its copy.
   */
  void onElementsMapped(Graph sourceGraph, Graph targetGraph, Map nodeMap, Map edgeMap);
}
