package app.route.connector;

import app.graph.Edge;
import app.graph.EdgeGroup;
import app.layout.AbstractGraphLayout;

/**
 * The edges a {@link RouterSession} is asked to route in a graph, with the engine that routes
 * them.
 */
final class RouteRequest {
  private final RouterEngine engine;
  private final AbstractGraphLayout graph;
  private final EdgeGroup edges = new EdgeGroup();

  RouteRequest(RouterEngine engine, AbstractGraphLayout graph) {
    this.engine = engine;
    this.graph = graph;
  }

  void addEdge(Edge edge) {
    edges.add(edge);
  }

  RouterEngine getEngine() {
    return engine;
  }

  EdgeGroup getEdges() {
    return edges;
  }

  AbstractGraphLayout getGraph() {
    return graph;
  }
}
