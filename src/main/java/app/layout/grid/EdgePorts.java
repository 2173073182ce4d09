package app.layout.grid;

import app.geom.Point2D2;
import app.geom.PointList;
import app.geom.Vector2;
import app.graph.Edge;
import app.layout.Port;

/**
 * The routing state of one edge: the ports of its ends (null for a free end), whether its source
 * is the end reached first in the order of the group hierarchy, the directions of its first and
 * last segments, and the path and anchor the router keeps for it while it routes.
 */
class EdgePorts {
  private final Edge edge;
  private Port sourcePort;
  private Port targetPort;
  private boolean first;
  private Vector2 sourceDirection;
  private Vector2 targetDirection;
  private PointList path;
  private Point2D2 anchor;

  EdgePorts(Edge edge, Port sourcePort, Port targetPort) {
    this.edge = edge;
    this.sourcePort = sourcePort;
    this.targetPort = targetPort;
  }

  Edge getEdge() {
    return edge;
  }

  Port getSourcePort() {
    return sourcePort;
  }

  void setSourcePort(Port port) {
    this.sourcePort = port;
  }

  Port getTargetPort() {
    return targetPort;
  }

  void setTargetPort(Port port) {
    this.targetPort = port;
  }

  void setFirst(boolean first) {
    this.first = first;
  }

  void setSource(Vector2 direction) {
    this.sourceDirection = direction;
  }

  void setTarget(Vector2 direction) {
    this.targetDirection = direction;
  }

  void setPath(PointList path) {
    this.path = path;
  }

  void setAnchor(Point2D2 anchor) {
    this.anchor = anchor;
  }
}
