/*
 * Fits a group's nodes and edges into a grid by turning each into helper nodes in the graph,
 * letting a Solver move them, and copying the solved positions back. buildSlots must run first: it
 * makes one slot per group node (ySlots) and per group edge (xSlots), each with a closing slot,
 * and a gap node between neighbouring slots. layoutY/layoutX hand slots and gaps to the solver,
 * stretchX/stretchY widen slots across the fence, and applySlots writes results back and removes
 * all helpers.
 */
package app.layout.grid;

import java.util.HashSet;
import java.util.Iterator;

import app.geom.DoubleRect;
import app.graph.ItemList;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;
import app.layout.NodeLayout;
import app.layout.group.GroupEdge;
import app.layout.group.GroupNode;
import app.layout.group.GroupState;
import app.util.Solver;

class GridConstraints {
  /**
   * The graph to layout
   */
  private final AbstractGraphLayout graph;

  /**
   * Helper group
   */
  private GroupState group;

  /**
   * Constraint solver for x and y
   */
  private Solver solver;

  /**
   * Spanning nodes to guide lengths
   */
  private Node2[] xSlots, ySlots;
  /**
   * Set once the slots and gaps of that axis have been added to the solver. reset clears them.
   */
  private boolean xDone, yDone;

  /**
   * Gap rectangles
   */
  private Node2[] xGaps, yGaps;

  /**
   * Set of moved nodes
   */
  private HashSet moved;

  /**
   *
   * Create a new constraint solving helper for a layout.
   */
  GridConstraints(AbstractGraphLayout _graph) {
    super();

    this.graph = _graph;

    // Group, solver and moved set only exist when the group has at least one node and one edge.
    // buildSlots relies on this because its closing slots read the last node's and edge's gap.
    GroupState group =
        GroupState.forLayout(_graph);
    if (group != null) {
      if (group.getNodes().size() > 0 &&
          group.getEdges().size() > 0) {
        this.group = group;
        this.solver = new Solver(_graph);
        this.moved = new HashSet();
      }
    }
  }

  /**
   * Obtain the helper group for this graph.
   */
  GroupState getGroup() {
    return this.group;
  }

  /**
   * Check whether a node has been moved.
   */
  boolean isMoved(
      Node2 node) {
    // Always false when no group was kept, because moved then stays null.
    return this.moved != null && this.moved.contains(node);
  }

  boolean isXDone() {
    return this.xDone;
  }

  boolean isYDone() {
    return this.yDone;
  }

  void layoutX() {
    boolean tmp = Config.stop;
    // Repeated calls add nothing until reset clears xDone. The slot and gap arrays must already
    // exist from buildSlots.
    if (this.group == null || this.xDone) {
      return;
    }

    for (int i = 0; i < this.xSlots.length; i++) {
      this.solver.add(this.xSlots[i]);
      if (tmp) {
        break;
      }
    }
    for (int i = 0; i < this.xGaps.length; i++) {
      this.solver.add(this.xGaps[i]);
      if (tmp) {
        return;
      }
    }
    this.xDone = true;
  }

  void reset() {
    if (this.group == null) {
      return;
    }

    // After this, the next layoutX/layoutY call adds every slot and gap again.
    this.solver.clear();

    this.xDone = false;
    this.yDone = false;
  }

  void layoutY() {
    boolean tmp = Config.stop;
    if (this.group == null || this.yDone) {
      return;
    }

    for (int i = 0; i < this.ySlots.length; i++) {
      this.solver.add(this.ySlots[i]);
      if (tmp) {
        break;
      }
    }
    for (int i = 0; i < this.yGaps.length; i++) {
      this.solver.add(this.yGaps[i]);
      if (tmp) {
        return;
      }
    }

    this.yDone = true;
  }

  void layout() {
    layoutY();
    layoutX();
  }

  /**
   * Computes the bounds of the overall 'fence'.
   */
  private DoubleRect computeBounds() {
    boolean tmp = Config.stop;
    if (this.group == null) {
      return null;
    }

    // Start from an inverted extent so the first node and edge replace the limits. The result's x
    // and width come from the edges' y extent, and its y and height from the nodes' x extent,
    // matching how buildSlots places edge slots along x and node slots along y.
    double x1 = Double.MAX_VALUE;
    double y1 = x1;
    double x2 = -x1;
    double y2 = x2;

    // smallest extent from group nodes
    Iterator cr0 = this.group.getNodes().iterator();
    while (cr0.hasNext()) {
      GroupNode node = (GroupNode) cr0.next();
      x1 = Math.min(x1, node.getX());
      x2 = Math.max(x2, node.getX() + node.getWidth());
      if (tmp) {
        break;
      }
    }
    // smallest extent from group edges
    Iterator cr1 = this.group.getEdges().iterator();
    while (cr1.hasNext()) {
      GroupEdge edge = (GroupEdge) cr1.next();
      y1 = Math.min(y1, edge.getY());
      y2 = Math.max(y2, edge.getY() + edge.getHeight());
      if (tmp) {
        break;
      }
    }
    // final
    return new DoubleRect(y1, x1, y2 - y1, x2 - x1);
  }

  void buildSlots() {
    boolean tmp = Config.stop;
    DoubleRect bounds = computeBounds();
    if (bounds == null) {
      return;
    }

    // one slot per node plus a closing slot; every slot after the
    // first is extended by the gap of its predecessor
    ItemList nodes = this.group.getNodes();
    // One slot per node plus a closing slot, so slot index+1 exists for every node in applySlots
    // and buildYGaps.
    this.ySlots = new Node2[nodes.size() + 1];
    Iterator cy0 = nodes.iterator();
    GroupNode pred = null;
    int index = 0;
    while (cy0.hasNext()) {
      GroupNode node = (GroupNode) cy0.next();
      double height;
      double y;

      height = node.getHeight();
      y = node.getX();
      if (tmp) {
        break;
      }
      // Example: a node at X 10 with height 20 that follows a node with gap 5 gets a slot at y 5
      // of height 25.
      if (pred != null) {
        // excess from the preceding gap
        height += pred.getGap();
        // ... trails the rectangle
        y -= pred.getGap();
      }
      this.ySlots[index] =
          newRect(bounds.getX(), y,
              bounds.getWidth(), height);
      pred = node;
      index++;
      if (tmp) {
        break;
      }
    }
    // pred is non-null here because a group is only kept when it has nodes. The closing slot is as
    // tall as the last node's gap and ends at the fence's bottom edge.
    double height = pred.getGap();
    double y = bounds.getY() + bounds.getHeight() - pred.getGap();
    this.ySlots[index] =
        newRect(bounds.getX(), y,
            bounds.getWidth(), height);

    ItemList edges = this.group.getEdges();
    this.xSlots = new Node2[edges.size() + 1];
    Iterator cx0 = edges.iterator();
    GroupEdge succ = null;
    index = 0;
    while (cx0.hasNext()) {
      GroupEdge edge = (GroupEdge) cx0.next();
      double width;
      double x;

      width = edge.getWidth();
      x = edge.getY();
      if (tmp) {
        break;
      }
      if (succ != null) {
        // excess from the preceding gap
        width += succ.getGap();
        // ... trails the rectangle
        x -= succ.getGap();
      }

      this.xSlots[index] =
          newRect(x, bounds.getY(),
              width, bounds.getHeight());
      succ = edge;
      index++;
      if (tmp) {
        break;
      }
    }
    // Like the y side: the closing slot is as wide as the last edge's gap and ends at the fence's
    // right edge.
    double width = succ.getGap();
    double x = bounds.getX() + bounds.getWidth() - succ.getGap();

    this.xSlots[index] =
        newRect(x, bounds.getY(),
            width, bounds.getHeight());

    // Gaps come last because each one reads slot positions on its own axis and the first slot of
    // the other axis.
    buildXGaps();
    buildYGaps();
  }

  private Node2 newRect(
      double x, double y, double w, double h) {
    // Each slot or gap is a real graph node so the solver can move it. applySlots removes them
    // again.
    Node2 rect = this.graph.createNode();
    this.graph.setSize(rect, w, h);
    this.graph.setLocationXY(rect, x, y);

    return rect;
  }

  void applySlots() {
    boolean tmp = Config.stop;
    if (this.group == null) {
      return;
    }

    // nodes
    int index = 0;
    GroupNode pred = null;
    Iterator cr0 = this.group.getNodes().iterator();
    while (cr0.hasNext()) {
      GroupNode node = (GroupNode) cr0.next();
      NodeLayout rect =
          this.graph.getNodeBounds(this.ySlots[index]);
      // Reverses buildSlots by adding back the predecessor's gap that was subtracted there.
      // Example: slot at y 100, next slot at y 150, both gaps 5: the node gets X 105 and width 150
      // + 5 - 105 = 50.
      double y1 = rect.getY();
      double y2 = this.graph.getNodeBounds(this.ySlots[index + 1]).getY();

      if (pred != null) {
        y1 += pred.getGap();
      }
      node.setX(y1);
      node.setWidth(y2 + node.getGap() - y1);
      pred = node;
      index++;
      if (tmp) {
        break;
      }
    }

    // edges
    index = 0;
    GroupEdge succ = null;
    Iterator cr1 = this.group.getEdges().iterator();
    while (cr1.hasNext()) {
      GroupEdge edge = (GroupEdge) cr1.next();
      NodeLayout rect =
          this.graph.getNodeBounds(this.xSlots[index]);
      // Same read-back for edges: their y and height come from the x positions of neighbouring
      // xSlots.
      double x1 = rect.getX();
      double x2 = this.graph.getNodeBounds(this.xSlots[index + 1]).getX();

      if (succ != null) {
        x1 += succ.getGap();
      }
      edge.setY(x1);
      edge.setHeight(x2 + edge.getGap() - x1);
      succ = edge;
      index++;
      if (tmp) {
        break;
      }
    }

    // clean up
    for (int i = 0; i < this.xSlots.length; i++) {
      // Every helper slot and gap node leaves the graph.
      this.graph.removeNode(this.xSlots[i]);
      if (tmp) {
        break;
      }
    }
    for (int i = 0; i < this.ySlots.length; i++) {
      this.graph.removeNode(this.ySlots[i]);
      if (tmp) {
        break;
      }
    }
    for (int i = 0; i < this.xGaps.length; i++) {
      this.graph.removeNode(this.xGaps[i]);
      if (tmp) {
        break;
      }
    }
    for (int i = 0; i < this.yGaps.length; i++) {
      this.graph.removeNode(this.yGaps[i]);
      if (tmp) {
        return;
      }
    }

    this.xSlots = null;
    this.ySlots = null;
    this.xGaps = null;
    this.yGaps = null;
    // With group null, buildSlots, reset, layoutX/layoutY, applySlots and both gap builders do
    // nothing afterwards.
    this.group = null;
  }

  void stretchX() {
    boolean tmp = Config.stop;
    // Takes the vertical extent covered by all ySlots and gives every xSlot exactly that height
    // and top, so horizontal slots span the whole fence. The gaps are then re-centred. The slot
    // arrays from buildSlots are read without a null check.
    double x1 = Double.MAX_VALUE;
    double x2 = -x1;

    for (int i = 0; i < this.ySlots.length; i++) {
      Node2 ySlot = this.ySlots[i];
      NodeLayout bounds =
          this.graph.getNodeBounds(ySlot);
      x1 = Math.min(x1, bounds.getY());
      x2 = Math.max(x2, bounds.getY() + bounds.getHeight());
      if (tmp) {
        break;
      }
    }

    double w = x2 - x1;

    for (int i = 0; i < this.xSlots.length; i++) {
      Node2 xSlot = this.xSlots[i];
      NodeLayout bounds =
          this.graph.getNodeBounds(xSlot);
      bounds.setSize(bounds.getWidth(), w);
      bounds.setLocation(bounds.getX(), x1);
      if (tmp) {
        return;
      }
    }

    buildXGaps();
    buildYGaps();
  }

  void stretchY() {
    boolean tmp = Config.stop;
    // Mirror of stretchX: the horizontal extent of all xSlots becomes the width and left edge of
    // every ySlot.
    double y1 = Double.MAX_VALUE;
    double y2 = -y1;

    for (int i = 0; i < this.xSlots.length; i++) {
      Node2 xSlot = this.xSlots[i];
      NodeLayout bounds =
          this.graph.getNodeBounds(xSlot);
      y1 = Math.min(y1, bounds.getX());
      y2 = Math.max(y2, bounds.getX() + bounds.getWidth());
      if (tmp) {
        break;
      }
    }

    double h = y2 - y1;

    for (int i = 0; i < this.ySlots.length; i++) {
      Node2 ySlot = this.ySlots[i];
      NodeLayout bounds =
          this.graph.getNodeBounds(ySlot);
      bounds.setSize(h, bounds.getHeight());
      bounds.setLocation(y1, bounds.getY());
      if (tmp) {
        return;
      }
    }

    buildXGaps();
    buildYGaps();
  }


  void buildXGaps() {
    boolean tmp = Config.stop;
    if (this.group == null) {
      return;
    }

    // Gap nodes are created on the first call and reused afterwards, so repeated calls mostly just
    // move them. There is one gap per group edge, between slot index and index+1.
    if (this.xGaps == null) {
      this.xGaps = new Node2[this.xSlots.length - 1];
    }

    // Every x gap is centred at the y value graph.getY reports for the first y slot.
    double y0 = graph.getY(this.ySlots[0]);

    // add horizontal gaps
    int index = 0;
    Iterator cy = this.group.getEdges().iterator();
    while (cy.hasNext()) {
      GroupEdge edge = (GroupEdge) cy.next();
      Node2 gap;
      if (this.xGaps[index] != null) {
        gap = this.xGaps[index];
        if (tmp) {
          gap = newRect(0, 0,
              edge.getSpan() - edge.getWidth() - edge.getGap(), 1);
          this.xGaps[index] = gap;
        }
      }
      else {
        // Width is what the edge's span leaves after its width and gap: span 50, width 30 and gap
        // 5 give 15. Height is 1.
        gap = newRect(0, 0,
            edge.getSpan() - edge.getWidth() - edge.getGap(), 1);
        this.xGaps[index] = gap;
      }
      NodeLayout slot = this.graph.getNodeBounds(this.xSlots[index]);
      double x1 = slot.getX() + slot.getWidth();
      double x2 = this.graph.getNodeBounds(this.xSlots[index + 1]).getX();
      // Centred halfway between this slot's end and the next slot's start: a slot ending at 40 and
      // the next starting at 60 put it at x 50.
      this.graph.setCenterXY(gap, x1 + (x2 - x1) * 0.5D, y0);

      // next
      index++;
      if (tmp) {
        break;
      }
    }
  }

  void buildYGaps() {
    boolean tmp = Config.stop;
    if (this.group == null) {
      return;
    }

    if (this.yGaps == null) {
      // One gap per group node, between y slot index and index+1, centred at the first x slot's x
      // value.
      this.yGaps = new Node2[this.ySlots.length - 1];
    }

    double x0 = graph.getX(this.xSlots[0]);

    // add vertical gaps
    int index = 0;
    Iterator cx = this.group.getNodes().iterator();
    while (cx.hasNext()) {
      GroupNode node = (GroupNode) cx.next();
      Node2 gap;
      if (this.yGaps[index] != null) {
        gap = this.yGaps[index];
        if (tmp) {
          gap = newRect(0, 0, 1,
              node.getSpan() - node.getHeight() - node.getGap());
          this.yGaps[index] = gap;
        }
      }
      else {
        gap = newRect(0, 0, 1,
            node.getSpan() - node.getHeight() - node.getGap());
        this.yGaps[index] = gap;
      }
      final NodeLayout slot = graph.getNodeBounds(this.ySlots[index]);
      final double y1 = slot.getY() + slot.getHeight();
      final double y2 = graph.getNodeBounds(this.ySlots[index + 1]).getY();
      this.graph.setCenterXY(gap, x0, y1 + (y2 - y1) * 0.5D);

      // next
      index++;
      if (tmp) {
        break;
      }
    }
  }
}
