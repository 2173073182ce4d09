package app.route.connector;

import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.Node2;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The per-edge state of one routing run: whether an edge is routed, the original edge of a piece,
 * its descriptor and the ports its ends must use. It creates the nodes and edges of split edges in
 * the graph.
 */
class RoutingState {
  private final AbstractGraphLayout graph;
  private final NodeMap descriptors;
  private final VertexState defaultDescriptor;
  private final HashMap routed = new HashMap();
  private final HashMap groups = new HashMap();
  private final HashMap vertices = new HashMap();
  private final HashMap startSegments = new HashMap();
  private final HashMap endSegments = new HashMap();
  private final HashSet nodes = new HashSet();

  /**
   * The descriptors are read from the provider, where it has one for an edge, or else the default.
   */
  RoutingState(AbstractGraphLayout graph, NodeMap descriptors, VertexState defaultDescriptor) {
    this.graph = graph;
    this.descriptors = descriptors;
    this.defaultDescriptor = defaultDescriptor;
  }

  boolean isRouted(Edge e) {
    return Boolean.TRUE.equals(routed.get(e));
  }

  void setRouted(Edge e, boolean value) {
    routed.put(e, Boolean.valueOf(value));
  }

  /**
   * The edge a piece was split from; an edge that is no piece is its own group.
   */
  Object getGroup(Edge e) {
    Object group = groups.get(e);
    return group != null ? group : e;
  }

  void setGroup(Edge e, Object group) {
    groups.put(e, group);
  }

  VertexState getVertex(Edge e) {
    VertexState vertex = (VertexState) vertices.get(e);
    if (vertex == null && descriptors != null) {
      vertex = (VertexState) descriptors.get(e);
    }
    return vertex != null ? vertex : defaultDescriptor;
  }

  void setVertex(Edge e, VertexState vertex) {
    vertices.put(e, vertex);
  }

  /**
   * The ports the start or the end of the edge must use, or null. The first port's side is the
   * side through which the path leaves or enters.
   */
  Collection getSegments(Edge e, boolean start) {
    return (Collection) (start ? startSegments : endSegments).get(e);
  }

  /**
   * A null collection leaves the ports as they are.
   */
  void setSegments(Edge e, Collection ports, boolean start) {
    if (ports != null) {
      (start ? startSegments : endSegments).put(e, ports);
    }
  }

  /**
   * The ports an edge keeps from the edge it was split from; an edge that is no piece has none.
   */
  Collection getFallbackSegments(Edge e, boolean start) {
    Object group = groups.get(e);
    return group instanceof Edge ? getSegments((Edge) group, start) : null;
  }

  /**
   * Creates a node without extent at the point.
   */
  Node2 createNode(Point2D2 point) {
    Node2 node = graph.createNode();
    graph.setSize(node, 0, 0);
    graph.setCenter(node, point);
    nodes.add(node);
    return node;
  }

  Edge createEdge(Node2 source, Node2 target) {
    return graph.createEdge(source, target);
  }

  /**
   * The nodes made by createNode.
   */
  Set createdNodes() {
    return nodes;
  }
}
