package app.route.connector;

import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.Node2;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.EdgeRoute;
import app.layout.FixableFlag;
import app.layout.LabelLayoutKeys;
import app.layout.PortConstraintKeys;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The per-edge state of one routing run: whether an edge is routed, the original edge of a piece,
 * its descriptor, the ports its ends must use and its route edges. It creates the nodes and edges
 * of split edges in the graph.
 */
class RoutingState implements LabelDataProvider {
  private final AbstractGraphLayout graph;
  private final LayoutSink sink;
  private final NodeMap descriptors;
  private final VertexState defaultDescriptor;
  private final HashMap routed = new HashMap();
  private final HashMap groups = new HashMap();
  private final HashMap vertices = new HashMap();
  private final HashMap startSegments = new HashMap();
  private final HashMap endSegments = new HashMap();
  private final HashSet nodes = new HashSet();
  private final HashMap routeGroups = new HashMap();

  /**
   * The descriptors are read from the provider, where it has one for an edge, or else the default.
   * The route edges start and end at the boxes registered in the sink.
   */
  RoutingState(AbstractGraphLayout graph, NodeMap descriptors, VertexState defaultDescriptor, LayoutSink sink) {
    this.graph = graph;
    this.sink = sink;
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
  /**
   * The route edges of the edge. On the first request the group holds one route edge from the box
   * of the source to the box of the target, as registered in the sink, with the ports the ends
   * must use as its markers.
   */
  RouteGroup routeGroupOf(Edge e, LayoutSink boxes) {
    RouteGroup group = (RouteGroup) routeGroups.get(e);
    if (group == null) {
      RouteEdge route = new RouteEdge(e, boxes.itemOf(e.source()), boxes.itemOf(e.target()), this, getVertex(e),
          markersOf(e, true), markersOf(e, false));
      group = new RouteGroup(e, route);
      routeGroups.put(e, group);
    }
    return group;
  }

  private Collection markersOf(Edge e, boolean start) {
    Collection ports = getSegments(e, start);
    return ports == null ? new ArrayList() : new ArrayList(ports);
  }

  /**
   * The route edges of the edge, whose geometry measures the connection of its ends.
   */
  RouteGroup getRouteInfo(Edge e) {
    return routeGroupOf(e, sink);
  }

  public FixableFlag getFixable(Edge e, boolean source) {
    return source ? FixableFlag.forSource(graph, e) : FixableFlag.forTarget(graph, e);
  }

  FixableFlag getFlag(Edge e, boolean source) {
    return getFixable(e, source);
  }

  public Collection getPorts(Edge e, boolean source) {
    return getSegments(e, source);
  }

  Collection getCandidates(Edge e, boolean source) {
    return getPorts(e, source);
  }

  /**
   * Whether the graph holds port constraints.
   */
  boolean isPortLabelEnabled() {
    return graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY) != null
        || graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY) != null;
  }

  /**
   * Whether some edge end has ports it must use.
   */
  boolean isNodeLabelEnabled() {
    return !startSegments.isEmpty() || !endSegments.isEmpty();
  }

  /**
   * Whether the edge keeps the path it has.
   */
  boolean isProcessed(Edge e) {
    return !isRouted(e);
  }

  public VertexState getEdgeLabel(Edge e) {
    return getVertex(e);
  }

  /**
   * The descriptor of the edge, whose points are the stations of its route.
   */
  VertexState routeOf(Edge e) {
    return getVertex(e);
  }

  public boolean isLabelled(Edge e) {
    return isRouted(e);
  }

  /**
   * Whether the edge has label records or label boxes to place.
   */
  public boolean hasLabels(Edge e) {
    NodeMap labels = graph.getDataProvider(LabelLayoutKeys.edgeLabelKey);
    EdgeRoute[] boxes = labels == null ? null : (EdgeRoute[]) labels.get(e);
    return boxes != null && boxes.length > 0 || graph.getBlocks(e).length > 0;
  }

  /**
   * Whether the route of the edge runs against the edge: for a piece of a split edge, whether the
   * edge it was split from runs the other way.
   */
  boolean isFlipped(Edge e) {
    Object group = groups.get(e);
    return group instanceof Edge && (((Edge) group).target() == e.source() || ((Edge) group).source() == e.target());
  }
}
