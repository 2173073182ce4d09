package app.route.connector;

import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.geom.PointList;
import app.graph.Edge;
import app.graph.Node2;
import app.graph.layout.CompositeLayouter;
import app.layout.AbstractGraphLayout;
import app.layout.Port;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Routes the route edges of a run with the orthogonal search of
 * {@link CompositeLayouter#routeAround}.
 */
class RouterEngine {
  final AbstractGraphLayout graph;
  private final RoutingState state;
  private final boolean verticalFirst;

  RouterEngine(AbstractGraphLayout graph, RoutingState state, boolean verticalFirst) {
    this.graph = graph;
    this.state = state;
    this.verticalFirst = verticalFirst;
  }

  /**
   * Routes the route edges of the group one after the other around the boxes and writes the joined
   * path into the edge. A route edge runs from the box it starts at to the box it ends at: a node
   * keeps its own box, a port marker or an obstacle gets a node of its box while the route edge is
   * routed. An end at such a box, or at a node the router created, stays at the point of its first
   * port and leaves or enters through that port's side; an end at a node of the graph follows the
   * port constraints. Returns the number of boxes the path crosses.
   */
  int routeGroup(RouteGroup group, List boxes) {
    Edge edge = group.edge;
    List routes = group.getEdges();
    RouteEdge first = (RouteEdge) routes.get(0);
    if (routes.size() == 1 && first.getStartOverlay().getData() == edge.source()
        && first.getEndOverlay().getData() == edge.target()) {
      return CompositeLayouter.routeAround(graph, edge, boxes, 0.5, verticalFirst,
          endSide(edge.source(), first.getStartMarkers()), endSide(edge.target(), first.getEndMarkers()));
    }
    List points = new ArrayList();
    int crossings = 0;
    for (int i = 0; i < routes.size(); i++) {
      RouteEdge route = (RouteEdge) routes.get(i);
      List temporary = new ArrayList();
      Node2 source = nodeOf(route.getStartOverlay(), temporary);
      Node2 target = nodeOf(route.getEndOverlay(), temporary);
      Edge piece = graph.createEdge(source, target);
      int sourceSide = placeEnd(piece, source, route.getStartMarkers(), temporary, true);
      int targetSide = placeEnd(piece, target, route.getEndMarkers(), temporary, false);
      List own = new ArrayList(boxes);
      own.remove(route.getStartOverlay().getBounds());
      own.remove(route.getEndOverlay().getBounds());
      crossings += CompositeLayouter.routeAround(graph, piece, own, 0.5, verticalFirst, sourceSide, targetSide);
      Point2D2[] path = graph.getEdgePathWithEnds(piece).toArray();
      for (int j = 0; j < path.length; j++) {
        if (points.isEmpty() || !points.get(points.size() - 1).equals(path[j])) {
          points.add(path[j]);
        }
      }
      graph.removeEdge(piece);
      for (int j = 0; j < temporary.size(); j++) {
        graph.removeNode((Node2) temporary.get(j));
      }
    }
    graph.setEdgePath(edge, new PointList(points));
    return crossings;
  }

  /**
   * The side through which an end at the node must leave or enter: the side of its first port
   * for a node the router created, else 0.
   */
  private int endSide(Node2 node, Collection ports) {
    return state.createdNodes().contains(node) ? sideOf(ports) : 0;
  }

  /**
   * The side of the first port with a single side, or 0.
   */
  static int sideOf(Collection ports) {
    if (ports == null || ports.isEmpty()) {
      return 0;
    }
    int side = ((Port) ports.iterator().next()).getSide();
    return side == 1 || side == 2 || side == 4 || side == 8 ? side : 0;
  }

  /**
   * The node of the box: the node the box belongs to, or a new node of the box.
   */
  private Node2 nodeOf(RoutedItem overlay, List temporary) {
    if (overlay.getData() instanceof Node2) {
      return (Node2) overlay.getData();
    }
    DoubleRect box = overlay.getBounds();
    Node2 node = graph.createNode();
    graph.setSize(node, box.width, box.height);
    graph.setLocationXY(node, box.x, box.y);
    temporary.add(node);
    return node;
  }

  /**
   * Puts the end of the piece at its node's first port when the node is a box of no node of the
   * graph or one the router created, and returns the port's side; otherwise returns 0.
   */
  private int placeEnd(Edge piece, Node2 node, Collection ports, List temporary, boolean source) {
    if (!temporary.contains(node) && !state.createdNodes().contains(node)) {
      return 0;
    }
    if (ports != null && !ports.isEmpty()) {
      Port port = (Port) ports.iterator().next();
      Point2D2 offset = new Point2D2(port.getX(), port.getY());
      if (source) {
        graph.setSourcePoint(piece, offset);
      } else {
        graph.setTargetPoint(piece, offset);
      }
    }
    return sideOf(ports);
  }
}
