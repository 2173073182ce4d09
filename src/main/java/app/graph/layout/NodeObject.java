/*
 * Treats one node's box as an obstacle when costing an edge route, stored as min and max corners.
 * computeCost is zero when the edge starts or ends at this node. It is also zero when all three
 * maps are present, the node is enabled, and the source or target has a nodeLabels value equal to
 * this node's labels value. createCrossing builds a Crossing over the box's y range.
 */
package app.graph.layout;

import app.graph.Edge;
import app.graph.Node2;
import app.graph.NodeMap;

/**
 * Cost of passing through the box of a node.
 */
class NodeObject
  extends CostFunction {
  private final Node2 node;
  private final double minX;
  private final double minY;
  private final double maxX;
  private final double maxY;
  private final NodeMap labels;
  private final NodeMap enabledFilter;
  private final NodeMap nodeLabels;

  /**
   * Creates an object for the given obstacle.
   */
  NodeObject(final Node2 node, final double x, final double y, final double w, final double h, final NodeMap labels, final NodeMap nodeEnabled, final NodeMap nodeLabels) {
    this.node = node;
    this.minX = x;
    this.minY = y;
    // Width and height become far corners, so x=10 with w=30 gives maxX=40.
    this.maxX = w + x;
    this.maxY = h + y;
    this.labels = labels;
    this.enabledFilter = nodeEnabled;
    this.nodeLabels = nodeLabels;
  }

  double computeCost(Edge edge, double xa, double ya, double xb, RouteOptions exec) {
    Node2 source = edge.source();
    Node2 target = edge.target();

    // If any of the three maps is null, the label comparison is skipped entirely.
    if (((labels != null) && (nodeLabels != null) && (enabledFilter != null)) && enabledFilter.getBool(node)) {
      Object label = labels.get(node);
      Object sourceLabel = nodeLabels.get(source);
      Object targetLabel = nodeLabels.get(target);

      // Only non-null end labels are compared, so an end without a label never matches.
      if (((sourceLabel != null) && sourceLabel.equals(label)) || ((targetLabel != null) && targetLabel.equals(label))) {
        return 0.0D;
      }
    }

    if ((node == source) || (node == target)) {
      return 0.0D;
    }

    if ((xa >= minX) && (xa <= maxX) && (ya <= maxY) && (xb >= minY)) {
      return exec.getBendCost();
    }

    return 0.0D;
  }

  Crossing createCrossing(boolean x, double y) {
    // The crossing keeps this object, which links it back to the obstacle it came from.
    return new Crossing(x, y, minY, maxY, this);
  }

  public String toString() {
    return ("NodeObject{node=" + node) + '}';
  }
}
