/*
 * Finds the vertical band in which a label for a routed path can sit, and turns it into candidate
 * segments. placeLabels asks computeSegment for a positioned rectangle with an anchor point. It
 * then either collects grid lines inside that rectangle through GridLines or returns one wide
 * segment at the anchor's height. computeSegment handles fixed contexts by resizing and placing
 * the linked node between its flagged neighbours. Other contexts are handled by voting among
 * clearance slots derived from the edges returned by getMovedItems. The gap field is the clearance
 * used in both steps, so setGap must be called before placeLabels to take effect.
 */
package app.layout.grid;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import app.layout.AbstractGraphLayout;
import app.layout.BusRouteGeometry;
import layout.group.GroupingDataKeys;
import layout.group.Guide;

/**
 * Computes the segments in which a label can be placed.
 */
class ChannelPlacer {
  /**
   * Clearance used when setGap is never called; it feeds both grid line collection and the slot
   * offsets.
   */
  private static final double DEFAULT_GAP = 30.0;
  private double gap = DEFAULT_GAP;

  /**
   * Sets the distance that is kept between a label and its neighbouring nodes.
   * @param gap The distance between an item and a gap.
   */
  public void setGap(final double gap) {
    // No range check is done; the value is added to or subtracted from node borders as given.
    this.gap = gap;
  }

  /**
   * Returns the distance between an item and a gap.
   *
   * @return the distance between an item and a gap.
   */
  public double getGap() {
    return gap;
  }

  /**
   * Returns a sorted set of segments that are suited for labels.
   */
  public SortedSet placeLabels(final AbstractGraphLayout graphView, final LayoutNode edgeInfo,
      final Set candidateEdges, final app.geom.Point2D2 point2D, final boolean block) {

    // The band and anchor computed here feed both the grid-line branch and the single-segment
    // fallback.
    final PositionedRect content =
        computeSegment(graphView, edgeInfo, candidateEdges, edgeInfo.getMovedItems(), point2D);
    SortedSet segments;
    // With block set, the grid lines are the result; control falls through to the single segment
    // below only when Config.singleStep is set.
    if (block) {
      segments = GridLines.collectGridLines(graphView, edgeInfo, content, point2D, true, gap);
      if (!Config.singleStep) {
        return segments;
      }
    }
    // otherwise use a single wide segment at the height of the anchor
    segments = new TreeSet(PrioritizedSegment.PRIORITY_ORDER);
    final Rectangle rectangle = graphView.getGraphBounds();
    final double minX = rectangle.getMinX();
    final double maxX = rectangle.getMaxX();
    // The segment extends one graph width beyond each side, three widths in total. For bounds x
    // 100..300 it runs from -100 to 500 at the anchor's y, with priority 0.
    segments.add(new PrioritizedSegment(new app.geom.Point2D2(minX - (maxX - minX), content
        .getAnchor().getY()), new app.geom.Point2D2(maxX + (maxX - minX), content
        .getAnchor().getY()), 0));
    return segments;
  }

  /**
   * Returns a band three graph widths wide, starting one width left of the graph, anchored at
   * attachPoint's x; the vertical placement depends on whether the context is fixed. For fixed
   * contexts it also writes a new size for the linked node into the view.
   */
  private PositionedRect computeSegment(final AbstractGraphLayout view,
                                        final LayoutNode context,
                                        final Set messageEdgeSet,
                                        final app.graph.EdgeGroup edgesOfMessageNode,
                                        final app.geom.Point2D2 attachPoint) {
    final boolean singleStep = Config.singleStep;
    final Rectangle rectangle = view.getGraphBounds();
    final double minX = rectangle.getMinX();
    final double maxX = rectangle.getMaxX();
    final double minY = rectangle.getMinY();
    final double maxY = rectangle.getMaxY();
    final double graphHeight = maxY - minY;

    final Rectangle2D edgeBounds = BusRouteGeometry.getBounds(view, context.getPath());
    // Holds the minimum y of the path bounds; the non-fixed branch subtracts it from each path
    // node's y.
    final double edgeBottom = edgeBounds.getMinY();
    // In the fixed branch only edges flagged true here are considered, so a missing map finds no
    // neighbours; in the slot branch a missing map lets every edge count.
    final app.graph.NodeMap crossMap = view.getMap(Config.RELEVANT_EDGES);
    final boolean isFixedDummy = context.isFixed();

    if (isFixedDummy) {
      // The guide is disposed before the fixed branch returns.
      final Guide oppositeEdges = new Guide(view);
      final app.graph.Node2 otherDummy = context.getBaseBounds();
      app.graph.EdgeGroup fromOtherDummy = oppositeEdges.getIncomingEdges(otherDummy);
      app.graph.EdgeGroup toOtherDummy = oppositeEdges.getOutgoingEdges(otherDummy);

      if (fromOtherDummy == null || fromOtherDummy.size() == 0) {
        if (toOtherDummy == null || toOtherDummy.size() == 0) {
          fromOtherDummy.addAll(otherDummy.inEdges());
          toOtherDummy.addAll(otherDummy.outEdges());
        }
      }

      // find range of fixed node
      double lasty = minY;
      boolean lastYChanged = false;
      // lasty becomes the largest centre y among sources of flagged incoming edges, starting from
      // the graph's top; lastYChanged records whether any qualified.
      for (app.graph.EdgeCursor ec = fromOtherDummy.edges(); ec.ok(); ec.next()) {
        app.graph.Edge e = ec.edge();
        if (crossMap != null && crossMap.getBool(e)) {
          if (view.getCenterY(e.source()) > lasty) {
            lasty = view.getCenterY(e.source());
            lastYChanged = true;
          }
        }
        if (singleStep) {
          break;
        }
      }

      double firsty = maxY;
      boolean firstYChanged = false;
      // Likewise, firsty becomes the smallest centre y among targets of flagged outgoing edges,
      // starting from the graph's bottom.
      for (app.graph.EdgeCursor ec = toOtherDummy.edges(); ec.ok(); ec.next()) {
        app.graph.Edge e = ec.edge();
        if (crossMap != null && crossMap.getBool(e)) {
          if (view.getCenterY(e.target()) < firsty) {
            firsty = view.getCenterY(e.target());
            firstYChanged = true;
          }
        }
        if (singleStep) {
          break;
        }
      }

      // compute right size for label
      double neededHeight = 0;
      final app.geom.Bounds boundsOfOtherDummy = view.getSize(otherDummy);
      final double originalHeight = boundsOfOtherDummy.getHeight();
      // With neighbours on both sides the node is stretched to the space between them, but never
      // shrunk below its original height: lasty 100, firsty 180 and height 40 give 80.
      if (firstYChanged && lastYChanged) {
        neededHeight = firsty - lasty;
        if (singleStep) {
          neededHeight = originalHeight;
        }
      } else {
        neededHeight = originalHeight;
      }
      final double finalHeight = Math.max(originalHeight, neededHeight);
      final app.geom.Bounds size =
          new app.geom.Bounds(boundsOfOtherDummy.getWidth(), finalHeight);
      // Writes the new size back into the view, so this call changes the layout itself.
      view.setSizeOf(otherDummy, size);
      // compute vertical position for label
      double where = 0;
      final app.geom.Insets distance = app.geom.Insets.of(
          view.getMap(GroupingDataKeys.NODE_INSETS).get(otherDummy));

      // Both sides found: the node is centred between them, 140 for 100 and 180.
      if (firstYChanged && lastYChanged) {
        where = lasty + (firsty - lasty) / 2.0;
      }
      // Only a node above: the node is placed below it by half the new height plus gap and top
      // inset. lasty 100, height 40, gap 30 and inset 5 give 155.
      if (lastYChanged && !firstYChanged) {
        where = lasty + size.getHeight() / 2.0 + gap + distance.top;
      }
      // Only a node below: the placement is mirrored above firsty using the bottom inset. With
      // neither side found, where stays 0.
      if (!lastYChanged && firstYChanged) {
        where = firsty - size.getHeight() / 2.0 - gap - distance.bottom;
      }

      // create label segment
      final double labelXPos = minX - (maxX - minX);
      // As in placeLabels, x starts one graph width left of minX and the width is three graph
      // widths.
      final PositionedRect segment;
      segment =
          new PositionedRect(labelXPos, where,
              (maxX - minX) * 3.0, finalHeight, new app.geom.Point2D2(
              attachPoint.getX(), where));
      oppositeEdges.dispose();
      return segment;
    }
    // vertical positions of the path nodes relative to the top of their bounds
    final app.graph.IntMap relativeYPositions = view.createIntMap();
    for (app.graph.NodeCursor nc = context.getPath(); nc.ok(); nc.next()) {
      final app.graph.Node2 node = nc.node();
      final double y = view.getLocation(node).getY() - edgeBottom;
      relativeYPositions.set(node, y);
      if (singleStep) {
        break;
      }
    }

    // One entry per moved edge, in iteration order. Edges rejected by the flag map, or with
    // neither endpoint in messageEdgeSet, leave null entries, which the vote skips.
    final LabelSlot[] messageEdges = new LabelSlot[edgesOfMessageNode.size()];
    int messageEdgeCount = 0;
    for (app.graph.EdgeCursor ec = edgesOfMessageNode.edges(); ec.ok(); ec
        .next()) {
      app.graph.Edge edge = ec.edge();
      if (crossMap == null || crossMap.getBool(edge)) {
        app.graph.Node2 source = edge.source();
        app.graph.Node2 target = edge.target();

        // Kind 0 marks a lower limit: the source's bottom plus gap, less the target's relative y.
        if (messageEdgeSet.contains(source)) {
          final double offset = view.getCenterY(source)
              + view.getHeight(source) / 2.0 + gap
              - relativeYPositions.getDouble(target);

          messageEdges[messageEdgeCount] =
              new LabelSlot(offset, (byte) 0);
        }
        // Kind 1 marks an upper limit: the target's top minus gap and the source height, less the
        // source's relative y. If both ends are in the set, this entry replaces the kind 0 one.
        if (messageEdgeSet.contains(target)) {
          final double sourceHeight = view.getHeight(source);
          final double offset =
              view.getCenterY(target) - view.getHeight(target) / 2.0
                  - gap - sourceHeight
                  - relativeYPositions.getDouble(source);
          messageEdges[messageEdgeCount] =
              new LabelSlot(offset, (byte) 1);
        }
      }
      // The index advances for skipped edges too, keeping entries aligned with the edge order.
      messageEdgeCount++;
      if (singleStep) {
        break;
      }
    }
    view.disposeIntMap(relativeYPositions);
    // find the offset that is covered by the most slots
    double tempLabelOffset = 0;
    // If no slot exists, these defaults stand: offset 0 and graphHeight of room each way.
    double tempLabelGapUp = graphHeight;
    double tempLabelGapDown = graphHeight;
    int tempLabelSupport = 0;
    // Each slot's offset is scored by the kind 1 slots at or above it plus the kind 0 slots at or
    // below it, and the nearest of each is kept as the room up and down. A slot counts itself,
    // with zero room on its own side. With A of kind 0 at 10 and B of kind 1 at 50, both score 2.
    // A wins because only a strictly higher score replaces the leader, giving 40 room up and 0
    // down.
    for (int i = 0; i < messageEdges.length; i++) {
      if (messageEdges[i] == null) {
        continue;
      }
      // compute coverage of current position:
      final double currentOffset = messageEdges[i].getOffset();
      int foundabove = 0;
      double maxgapup = graphHeight;
      double maxgapdown = graphHeight;
      for (int j = 0; j < messageEdges.length; j++) {
        if (messageEdges[j] == null) {
          if (!singleStep) {
            continue;
          } else {
            break;
          }
        }
        if (messageEdges[j].getOffset() >= currentOffset
            && (messageEdges[j].getKind() == 1)) {
          if (messageEdges[j].getOffset() - currentOffset < maxgapup) {
            maxgapup = messageEdges[j].getOffset() - currentOffset;
          }
          foundabove++;
        }
        if (messageEdges[j].getOffset() <= currentOffset
            && (messageEdges[j].getKind() == 0)) {
          if (currentOffset - messageEdges[j].getOffset() < maxgapdown) {
            maxgapdown = currentOffset - messageEdges[j].getOffset();
          }
          foundabove++;
        }
        if (singleStep) {
          break;
        }
      }
      if (foundabove > tempLabelSupport) {
        tempLabelSupport = foundabove;
        tempLabelOffset = currentOffset;
        tempLabelGapUp = maxgapup;
        tempLabelGapDown = maxgapdown;
      }
      if (singleStep) {
        break;
      }
    }
    final double xpos = minX - (maxX - minX);
    // Shifted by half the path height: with height 20 the winning offset 10 becomes 20, so the
    // band spans 20 to 60.
    tempLabelOffset += edgeBounds.getHeight() / 2.0;

    // optimum found. place middle between gaps
    final PositionedRect segment
        = new PositionedRect(xpos, tempLabelOffset - tempLabelGapDown,
        (maxX - minX) * 3.0,
        tempLabelGapUp + tempLabelGapDown, new app.geom.Point2D2(
        attachPoint.getX(), tempLabelOffset));
    return segment;
  }
}
