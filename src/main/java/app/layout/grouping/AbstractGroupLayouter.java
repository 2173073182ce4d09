package app.layout.grouping;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;

import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.EdgeMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.BusRouteGeometry;
import app.layout.PortConstraintKeys;
import app.util.GraphHider;
import app.util.Maps;

/**
 * Folds a substructure into one proxy node and unfolds it again.
 * <p>
 * applyLayout arranges the members with the inner layouter, puts a proxy node of the size of the
 * arrangement where the members were, joins it to the outside by proxy edges and hides the
 * members, so that the core layout sees only the proxy. layoutNodes shows the members again,
 * arranges them anew around the place the proxy went to, lets placeNodes turn them towards their
 * neighbours and removes the proxy. onPrepare, onCleanup and onFinish are the steps between, for
 * the layouters that need them.
 */
abstract class AbstractGroupLayouter {
  static final Object NO_VALUE = EdgeLayoutBase.NO_VALUE;

  final AbstractGraphLayout graph;

  /**
   * The members.
   */
  final NodeCollection nodes;

  /**
   * The {@link NodeGroup}s the members are sorted into, if any.
   */
  final ArrayList groups = new ArrayList();

  Node2 proxyNode;

  /**
   * The edges of the proxy while folded, the original edges between members and outside nodes
   * once unfolded; null when there are none.
   */
  ProxyEdges proxyEdges;

  /**
   * The member each proxy edge stands for.
   */
  EdgeMap proxyEdgeMap;

  /**
   * A folded substructure may be a member of a later one only when this is set.
   */
  boolean reversed;

  /**
   * Set when the members were sorted into groups.
   */
  boolean changed;

  /**
   * The group key of the layouter's own members.
   */
  Object key = NO_VALUE;

  private EdgeGroup originalEdges;

  AbstractGroupLayouter(NodeCollection nodes, AbstractGraphLayout graph) {
    this.nodes = nodes;
    this.graph = graph;
  }

  /**
   * The layout that arranges the members.
   */
  abstract RouteLayout createInnerLayouter();

  /**
   * True when the edges carry the group ids of their ends (PortConstraintKeys).
   */
  boolean hasMaps() {
    return graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_KEY) != null
        || graph.getDataProvider(PortConstraintKeys.TARGET_GROUP_KEY) != null;
  }

  /**
   * The group id of the edge at its source (or target), NO_VALUE when it has none.
   */
  Object lookupValue(Edge edge, boolean atSource) {
    NodeMap ids = graph.getDataProvider(atSource ? PortConstraintKeys.SOURCE_GROUP_KEY : PortConstraintKeys.TARGET_GROUP_KEY);
    Object value = ids == null ? null : ids.get(edge);
    return value == null ? NO_VALUE : value;
  }

  /**
   * The box of the proxy: the square around the circle that holds all member boxes.
   */
  protected DoubleRect computeCircleBounds() {
    Rectangle2D box = BusRouteGeometry.getBounds(graph, nodes.nodes());
    double radius = 0;
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      Point2D2 center = graph.getCenter(nc.node());
      radius = Math.max(radius, Point2D2.distance(center.x, center.y, box.getCenterX(), box.getCenterY())
          + LayoutMath.nodeRadius(graph, nc.node()) / 2);
    }
    return new DoubleRect(box.getCenterX() - radius, box.getCenterY() - radius, 2 * radius, 2 * radius);
  }

  /**
   * Whether the proxy may move when the proxies settle after the core layout.
   */
  protected boolean isApplicable() {
    return true;
  }

  /**
   * Turns or moves the members after they were arranged around the proxy's centre.
   */
  protected void placeNodes(GraphHider session, Point2D2 center) {
  }

  /**
   * The nodes outside the substructure that members have edges to.
   */
  protected HashSet collectNodesOutside() {
    HashSet members = new HashSet(nodes);
    HashSet outside = new HashSet();
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      for (EdgeCursor ec = nc.node().edges(); ec.ok(); ec.next()) {
        Node2 other = ec.edge().opposite(nc.node());
        if (!members.contains(other)) {
          outside.add(other);
        }
      }
    }
    return outside;
  }

  /**
   * Joins the proxy to every outside node a member has an edge to, in the direction of that edge.
   */
  public void assignProxyEdges() {
    HashSet members = new HashSet(nodes);
    ProxyEdges created = new ProxyEdges();
    originalEdges = new EdgeGroup();
    proxyEdgeMap = Maps.createEdgeMap();
    for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      Node2 member = nc.node();
      for (EdgeCursor ec = member.edges(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        Node2 other = edge.opposite(member);
        if (!members.contains(other)) {
          Edge proxyEdge = edge.source() == member ? graph.createEdge(proxyNode, other) : graph.createEdge(other, proxyNode);
          created.add(proxyEdge);
          originalEdges.add(edge);
          proxyEdgeMap.set(proxyEdge, member);
        }
      }
    }
    proxyEdges = created.isEmpty() ? null : created;
  }

  /**
   * Removes the proxy edges; from then on proxyEdges holds the original edges.
   */
  public void restoreProxyEdges() {
    if (proxyEdges == null) {
      return;
    }
    for (EdgeCursor ec = proxyEdges.edges(); ec.ok(); ec.next()) {
      graph.removeEdge(ec.edge());
    }
    proxyEdges = new ProxyEdges(originalEdges);
  }

  /**
   * Arranges the members, puts the proxy where their centre was and hides them.
   */
  public void applyLayout(GraphHider wrapper) {
    Rectangle2D before = BusRouteGeometry.getBounds(graph, nodes.nodes());
    createInnerLayouter().applyLayout(this);
    Rectangle2D after = BusRouteGeometry.getBounds(graph, nodes.nodes());
    BusRouteGeometry.moveNodes(graph, nodes.nodes(), before.getCenterX() - after.getCenterX(), before.getCenterY() - after.getCenterY());
    DoubleRect box = computeCircleBounds();
    proxyNode = graph.createNode();
    graph.setSize(proxyNode, box.width, box.height);
    graph.setLocationXY(proxyNode, box.x, box.y);
    assignProxyEdges();
    wrapper.hide(nodes);
  }

  /**
   * Shows the members, arranges them around the proxy's centre and removes the proxy.
   */
  public void layoutNodes(GraphHider wrapper) {
    Point2D2 center = graph.getCenter(proxyNode);
    wrapper.setGroupMarked(nodes, true);
    restoreProxyEdges();
    collectNodesOutside();
    createInnerLayouter().applyLayout(this);
    Rectangle2D box = BusRouteGeometry.getBounds(graph, nodes.nodes());
    BusRouteGeometry.moveNodes(graph, nodes.nodes(), center.x - box.getCenterX(), center.y - box.getCenterY());
    placeNodes(wrapper, center);
    graph.removeNode(proxyNode);
  }

  /**
   * Called after the core layout, before the proxies settle.
   */
  public void onPrepare(GraphHider wrapper) {
  }

  /**
   * Called after the proxies settled.
   */
  public void onCleanup(GraphHider wrapper) {
  }

  /**
   * Called when the filters are released, before the members are unfolded.
   */
  public void onFinish(GraphHider wrapper) {
  }
}
