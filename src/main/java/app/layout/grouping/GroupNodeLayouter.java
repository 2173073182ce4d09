package app.layout.grouping;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.graph.EdgeCursor;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;

/**
 * Places the nodes on a circle around the origin, their boxes at least nodeSpacing apart, with the
 * group node, if one is set, at the centre. Without a comparator the circle follows the edges
 * from the first node on, so that a cycle is drawn as a ring; with one it follows the node order.
 */
class GroupNodeLayouter extends RouteLayout {
  private double nodeSpacing = 10;
  private double minRadius;
  private Node2 groupNode;

  public void setNodeSpacing(double nodeSpacing) {
    this.nodeSpacing = nodeSpacing;
  }

  /**
   * The circle is at least this far from the centre.
   */
  void setMinRadius(double minRadius) {
    this.minRadius = minRadius;
  }

  public void setGroupNode(Node2 groupNode) {
    this.groupNode = groupNode;
  }

  protected void applyToGraph(AbstractGraphLayout g) {
    Node2 center = groupNode == null ? null : copyOf(groupNode);
    List ring = ringOrder(g, center);
    // A box grown by the spacing, half on each side, lies within its half diagonal plus the
    // spacing over the root of 2; two nodes whose centres are as far apart as their two such
    // reaches keep the spacing between their boxes in whatever direction they lie.
    double spacing = nodeSpacing * Math.sqrt(2);
    double circumference = 0;
    double largest = 0;
    for (int i = 0; i < ring.size(); i++) {
      double size = LayoutMath.nodeRadius(g, (Node2) ring.get(i));
      circumference += size + spacing;
      largest = Math.max(largest, size);
    }
    // The straight line between two neighbours is shorter than the arc between them, the more so
    // the wider their angle, so the radius grows until it is as long as that arc for the widest.
    double half = Math.min(Math.PI, (largest + spacing) / circumference * 2 * Math.PI) / 2;
    double radius = Math.max(minRadius, circumference / (2 * Math.PI) * half / Math.sin(half));
    if (center != null) {
      g.setCenterXY(center, 0, 0);
      // At this distance no ring node comes closer to the centre node than the spacing.
      radius = Math.max(radius, (LayoutMath.nodeRadius(g, center) + largest) / 2 + spacing);
    }
    if (ring.size() == 1) {
      radius = center == null ? 0 : radius;
    }
    // Each node takes the part of the circle its size and the spacing need.
    double angle = 0;
    for (int i = 0; i < ring.size(); i++) {
      Node2 node = (Node2) ring.get(i);
      double share = (LayoutMath.nodeRadius(g, node) + spacing) / circumference * 2 * Math.PI;
      angle += share / 2;
      g.setCenterXY(node, radius * Math.cos(angle), radius * Math.sin(angle));
      angle += share / 2;
    }
  }

  /**
   * The nodes of the circle in order.
   */
  List ringOrder(AbstractGraphLayout g, Node2 center) {
    List ring = new ArrayList();
    if (getComparator() != null || center != null) {
      for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
        if (nc.node() != center) {
          ring.add(nc.node());
        }
      }
      return ring;
    }
    HashSet seen = new HashSet();
    for (NodeCursor nc = g.nodes(); nc.ok(); nc.next()) {
      for (Node2 node = nc.node(); node != null && seen.add(node);) {
        ring.add(node);
        Node2 next = null;
        for (EdgeCursor ec = node.edges(); ec.ok() && next == null; ec.next()) {
          if (!seen.contains(ec.edge().opposite(node))) {
            next = ec.edge().opposite(node);
          }
        }
        node = next;
      }
    }
    return ring;
  }
}
