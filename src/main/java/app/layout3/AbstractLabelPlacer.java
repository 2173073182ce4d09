/*
 * Positions the two child placements of a series-parallel pair around a parent placement and
 * routes the edges that join them. placeLabelPair lays out each child and aligns it with the
 * parent's horizontal start. It places the child's node through placeLabelsAlongEdge, then moves
 * the child vertically by a gap from computeSpacing and computeLeftSpacing or computeRightSpacing.
 * Finally it attaches the child to the parent. Edge routing then dispatches on the context mode to
 * one of three candidate placers, each of which records bends on the edge layout and segments on
 * the target placement through applyBendPoints. Subclasses supply createContext.
 */
package app.layout3;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;
import app.layout.EdgeBends;
import app.util.GraphHider;

abstract class AbstractLabelPlacer implements ContextFactory {
   /**
    * Horizontal differences at or below this count as aligned, so the edge needs no step and gets
    * no bend points.
    */
   static final double TOLERANCE = 0.01D;

   public abstract LabelPlacement createContext(Node2 node, SeriesParallelContext context);

   /**
    * Collects the node's incident edges whose node-ordering entry is an EdgeLabelData. It orders
    * in-edges by upper's bottom flags and out-edges by lower's top flags, then applies the node's
    * placer. Last, it gives the collected edges the end points of the edges they stand for.
    * placeLabelPair passes null for upper or lower on the side that has no neighbour placement.
    */
   public static void placeLabelsAlongEdge(Node2 node, LabelPlacement upper, LabelPlacement lower, SeriesParallelContext context) {
      int marker = Tracker.marker;
      AbstractGraphLayout graph = context.getGraph();
      EdgeMap labelData = context.getNodeOrdering();
      EdgeMap edgeOrder = context.getEdgeOrder();
      // Serves as a holding set for the collected edges, which the final loop removes one by one.
      GraphHider labeledEdges = new GraphHider(graph);
      EdgeCursor cursor = node.incidentEdges();
      int value;
      while (true) {
         if (cursor.valid()) {
            Edge edge = cursor.current();
            // The value is 1 when the edge's entry is EdgeLabelData; after the scan the same
            // variable holds the in-degree.
            value = labelData.get(edge) instanceof EdgeLabelData ? 1 : 0;
            if (marker != 0) {
               break;
            }
            if (value != 0) {
               labeledEdges.add(edge);
            }
            cursor.next();
            if (marker == 0) {
               continue;
            }
         }
         value = node.inDegree();
         break;
      }
      if (value > 0) {
         // Sorting here, before the placer runs, lets the node's in- and out-edges follow the flag
         // order of the neighbouring placements through EdgePointComparator.
         node.sortInEdges(createComparator(upper.getBottomFlags(), edgeOrder));
      }
      if (node.outDegree() > 0) {
         node.sortOutEdges(createComparator(lower.getTopFlags(), edgeOrder));
      }

      LayoutHelper helper = context.getHelper();
      NodePlacer placer;
      // Flagged or hidden nodes get a fresh RouteInfo built with byte 0 instead of the layout
      // stored in the context.
      if (helper.isFlagged(node) || helper.isHidden(node)) {
         placer = new RouteInfo((byte) 0);
         if (marker != 0) {
            placer = context.getNodeLayout(node);
         }
      } else {
         placer = context.getNodeLayout(node);
      }

      // single-ended routes temporarily get the neighbouring flags while the node is placed
      boolean singleEnded = placer instanceof RouteInfo && context.isSingleEnded((RouteInfo) placer);
      // The flags are set only for the apply call and are cleared back to null right after it.
      if (singleEnded) {
         RouteInfo route = (RouteInfo) placer;
         if (node.inDegree() > 0) {
            route.setLeftFlags(upper.getBottomFlags());
         }
         if (node.outDegree() > 0) {
            route.setRightFlags(lower.getTopFlags());
         }
      }

      placer.apply(graph, node);
      if (singleEnded) {
         RouteInfo route = (RouteInfo) placer;
         if (node.inDegree() > 0) {
            route.setLeftFlags(null);
         }
         if (node.outDegree() > 0) {
            route.setRightFlags(null);
         }
      }

      // edges carrying label data take the end points of the edges they stand for
      EdgeCursor labeled = labeledEdges.edges();
      // This runs after placer.apply, so the copied points are those of the placed node. The
      // source point comes from getEdge(true) and the target point from getEdge(false).
      while (labeled.valid()) {
         Edge edge = labeled.current();
         labeledEdges.remove(edge);
         Object data = labelData.get(edge);
         if (data instanceof EdgeLabelData) {
            EdgeLabelData edgeData = (EdgeLabelData) data;
            graph.setSourcePoint(edge, graph.getSourcePoint(edgeData.getEdge(true)));
            graph.setTargetPoint(edge, graph.getTargetPoint(edgeData.getEdge(false)));
         }
         labeled.next();
         if (marker != 0) {
            break;
         }
      }
   }

   /**
    * Places first above the parent and second below it, and routes both groups of connecting
    * edges. Its effects go into the graph and the parent placement, and it returns nothing.
    */
   public void placeLabelPair(LabelPlacement parent, Node2 first, Node2 second, SeriesParallelContext context) {
      int marker = Tracker.marker;
      AbstractGraphLayout graph = context.getGraph();
      boolean balanced = context.isBalanced();
      LabelPlacement firstPlacement = context.computeLayout(first);
      firstPlacement.bind(first, graph);
      // Aligns the child's bounds start with the parent's. For example, parent start 10 and child
      // start 4 give a horizontal offset of 6.
      firstPlacement.setOffset(parent.getBounds().getStart() - firstPlacement.getBounds().getStart(), 0.0D);
      placeLabelsAlongEdge(first, null, parent, context);
      // In balanced mode the child's edges are routed by EdgeLabelRouter, with the parent's top
      // flags as the lower side.
      if (balanced) {
         new EdgeLabelRouter(first, graph, context.getEdgeRoutes(), context.getNodeOrdering()).route(firstPlacement, context, null, parent.getTopFlags());
      }

      // The gap is computeSpacing over the parent's top flags (source side), widened by
      // computeLeftSpacing.
      double leftSpacing = computeLeftSpacing(parent, computeSpacing(parent.getTopFlags(), graph, true, context, firstPlacement), context);
      // Puts the child's bottom exactly leftSpacing before the parent's top. For example, top
      // offset 100, spacing 20 and child bottom 30 give dy 50, so the bottom ends at 80.
      firstPlacement.setOffset(0.0D, parent.getTopOffset() - leftSpacing - firstPlacement.getBottomOffset());
      parent.bind(first, graph);
      parent.attach(firstPlacement, false);
      LabelPlacement secondPlacement = context.computeLayout(second);
      secondPlacement.bind(second, graph);
      secondPlacement.setOffset(parent.getBounds().getStart() - secondPlacement.getBounds().getStart(), 0.0D);
      placeLabelsAlongEdge(second, parent, null, context);
      if (balanced) {
         new EdgeLabelRouter(second, graph, context.getEdgeRoutes(), context.getNodeOrdering()).route(secondPlacement, context, parent.getBottomFlags(), null);
      }

      double rightSpacing = computeRightSpacing(parent, computeSpacing(parent.getBottomFlags(), graph, false, context, secondPlacement), context);
      // Mirrors the first child below the parent. For example, parent bottom 200, spacing 15 and
      // child top 40 give dy 175, so the child's top lands at 215.
      secondPlacement.setOffset(0.0D, parent.getBottomOffset() + rightSpacing - secondPlacement.getTopOffset());
      parent.bind(second, graph);
      parent.attach(secondPlacement, false);
      // Edges toward first are routed along the parent's top flags, and edges toward second along
      // its bottom flags.
      layoutAlongPath(firstPlacement, parent, parent, context);
      layoutByMode(secondPlacement, parent, parent, context);
      if (Graph.debugEnabled) {
         marker++;
         Tracker.marker = marker;
      }
   }

   /**
    * Returns the vertical gap needed above the placement's top flags. The list must hold at least
    * one flag, because element 0 is read first.
    */
   public double computeLeftSpacing(LabelPlacement placement, double spacing, SeriesParallelContext context) {
      int marker = Tracker.marker;
      List flags = placement.getTopFlags();
      Flags first = (Flags) flags.get(0);
      // A single vertical edge needs only the largest of gapX, near, far and side, less the room
      // the bounds already leave. For example, a largest value of 12, bounds end 110 and top
      // offset 104 give 12 - 6 = 6.
      if (flags.size() <= 1 && context.getGraph().getAbsoluteSourcePoint(first.getEdge()).getX() == first.getPosition()) {
         SpacingInfo info = context.getEdgeInfo(first.getEdge());
         BoundaryLabelBounds bounds = placement.getBounds();
         double available = bounds != null ? bounds.getEnd() - placement.getTopOffset() : 0.0D;
         return Math.max(0.0D, Math.max(context.getGapX(), Math.max(info.getNear(), Math.max(info.getFar(), info.getSide()))) - available);
      }

      AbstractGraphLayout graph = context.getGraph();
      double far = 0.0D;
      double side = 0.0D;
      double near = 0.0D;
      double max;
      // For each edge, reach is the target node's half height plus the target point's y. The gap
      // is what remains between the flag offset and the top offset after that reach. Near and side
      // demands shrink by that gap (near also by the horizontal shift), and far is taken as is.
      for (Flags flag : (List<Flags>) flags) {
         Edge edge = flag.getEdge();
         SpacingInfo info = context.getEdgeInfo(edge);
         far = Math.max(far, info.getFar());
         double shift = Math.abs(flag.getPosition() - graph.getAbsoluteSourcePoint(edge).getX());
         double reach = graph.getHeight(edge.getTarget()) * 0.5D + graph.getTargetPoint(edge).getY();
         double gap = flag.getOffset() - reach - placement.getTopOffset();
         near = Math.max(near, Math.max(0.0D, info.getNear() - shift - gap));
         max = Math.max(side, Math.max(0.0D, info.getSide() - gap));
         if (marker != 0) {
            return max;
         }
         side = max;
         if (marker != 0) {
            break;
         }
      }

      // For example, far 4, node gap 6, spacing 10, side 3, near 15 and gapX 20 give max(20,
      // max(15, 6 + 10 + 6)) = 22.
      max = Math.max(context.getGapX(), Math.max(near, Math.max(far, context.getNodeGap()) + spacing + Math.max(side, context.getNodeGap())));
      return max;
   }

   /**
    * Mirror of computeLeftSpacing for the bottom flags, using target points and the bounds bottom.
    * Here the far demand is reduced by the gap and the side demand is taken as is. The list must
    * not be empty.
    */
   public double computeRightSpacing(LabelPlacement placement, double spacing, SeriesParallelContext context) {
      int marker = Tracker.marker;
      List flags = placement.getBottomFlags();
      Flags first = (Flags) flags.get(0);
      if (flags.size() <= 1 && context.getGraph().getAbsoluteTargetPoint(first.getEdge()).getX() == first.getPosition()) {
         SpacingInfo info = context.getEdgeInfo(first.getEdge());
         BoundaryLabelBounds bounds = placement.getBounds();
         double available = placement.getBounds() != null ? placement.getBottomOffset() - bounds.getBottom() : 0.0D;
         return Math.max(0.0D, Math.max(context.getGapX(), Math.max(info.getNear(), Math.max(info.getFar(), info.getSide()))) - available);
      }

      double side = 0.0D;
      double far = 0.0D;
      double near = 0.0D;
      double max;
      for (Flags flag : (List<Flags>) flags) {
         Edge edge = flag.getEdge();
         Node2 source = edge.getSource();
         SpacingInfo info = context.getEdgeInfo(edge);
         side = Math.max(side, info.getSide());
         double shift = Math.abs(context.getGraph().getAbsoluteTargetPoint(edge).getX() - flag.getPosition());
         // Reach is the source node's half height minus the source point's y, measured below the
         // flag offset.
         double reach = context.getGraph().getHeight(source) * 0.5D - context.getGraph().getSourcePoint(edge).getY();
         double gap = placement.getBottomOffset() - (flag.getOffset() + reach);
         near = Math.max(near, Math.max(0.0D, info.getNear() - shift - gap));
         max = Math.max(far, Math.max(0.0D, info.getFar() - gap));
         if (marker != 0) {
            return max;
         }
         far = max;
         if (marker != 0) {
            break;
         }
      }

      max = Math.max(context.getGapX(), Math.max(near, Math.max(far, context.getNodeGap()) + spacing + Math.max(side, context.getNodeGap())));
      return max;
   }

   /**
    * Routes the edges of the owner's bottom flags with a LabelPositioner. Mode 2 places candidates
    * evenly, mode 1 spreads them, and any other mode uses plain orthogonal steps.
    */
   public static void layoutByMode(LabelPlacement child, LabelPlacement owner, LabelPlacement target, SeriesParallelContext context) {
      int marker = Tracker.marker;
      LabelPositioner positioner = new LabelPositioner(owner.getBottomFlags(), child, context);
      switch (context.getMode()) {
      case 1:
         break;
      case 2:
         placeCandidatesEvenly(owner, target, positioner, context);
         return;
      default:
         placeCandidates(owner, target, positioner, context);
         if (marker != 0) {
            break;
         }
         return;
      }

      placeCandidatesSpread(owner, target, positioner, context);
      if (marker == 0) {
         return;
      }
      placeCandidatesEvenly(owner, target, positioner, context);
   }

   /**
    * Same dispatch as layoutByMode, but with a DefaultRouteStrategy over the owner's top flags.
    */
   public static void layoutAlongPath(LabelPlacement child, LabelPlacement owner, LabelPlacement target, SeriesParallelContext context) {
      int marker = Tracker.marker;
      DefaultRouteStrategy strategy = new DefaultRouteStrategy(owner.getTopFlags(), child, context);
      switch (context.getMode()) {
      case 1:
         break;
      case 2:
         placeCandidatesEvenly(owner, target, strategy, context);
         return;
      default:
         placeCandidates(owner, target, strategy, context);
         if (marker != 0) {
            break;
         }
         return;
      }

      placeCandidatesSpread(owner, target, strategy, context);
      if (marker == 0) {
         return;
      }
      placeCandidatesEvenly(owner, target, strategy, context);
   }

   /**
    * For each flag, builds the edge's bends between the strategy's start and end points, then
    * marks the edge routed on the owner. Special nodes use the strategy's frame-aware or endpoint
    * bends. Other nodes get a plain orthogonal step at the mid coordinate.
    */
   private static void placeCandidates(LabelPlacement owner, LabelPlacement target, RouteStrategy strategy, SeriesParallelContext context) {
      int marker = Tracker.marker;
      AbstractGraphLayout graph = context.getGraph();
      LayoutHelper helper = context.getHelper();
      for (Flags flag : (List<Flags>) strategy.getFlags()) {
         Edge edge = flag.getEdge();
         EdgeBends bends = graph.getEdgeLayout(edge);
         Point2D2 start = strategy.startPoint(graph, flag);
         Point2D2 end = strategy.endPoint(graph, flag);
         double startX = start.getX();
         double endX = end.getX();
         double mid = strategy.midCoord(start, end, edge);
         SpacingInfo info = context.getEdgeInfo(edge);
         Node2 node = strategy.nodeOf(edge);
         routed: {
            if (context.isSpecialNode(node)) {
               if (!helper.isHidden(node) && !helper.isFlagged(node) && strategy.overlapsFrame(startX, endX, info)) {
                  applyBendPoints(target, start, end, bends, strategy.buildBendPoints(startX, endX, mid, info));
                  if (marker == 0) {
                     break routed;
                  }
               }
               // An aligned edge at a special node that does not overlap the frame adds neither
               // bends nor segments.
               if (!(Math.abs(endX - startX) > TOLERANCE)) {
                  break routed;
               }
               applyBendPoints(target, start, end, bends, strategy.buildEndpoints(startX, endX, mid));
               if (marker == 0) {
                  break routed;
               }
            }

            // For example, start (10,0), end (30,50) and mid 25 give bends (10,25) and (30,25). An
            // aligned edge gets none, only the straight segment.
            ArrayList points = new ArrayList<>();
            if (Math.abs(start.getX() - end.getX()) > TOLERANCE) {
               points.add(new Point2D2(start.getX(), mid));
               points.add(new Point2D2(end.getX(), mid));
            }
            applyBendPoints(target, start, end, bends, points);
         }
         owner.markRouted(edge);
         if (marker != 0) {
            break;
         }
      }
   }

   /**
    * Like placeCandidates, but the special check uses the edge's source node, and non-special
    * edges get bevelled steps sized by the unit spacing.
    */
   private static void placeCandidatesSpread(LabelPlacement owner, LabelPlacement target, RouteStrategy strategy, SeriesParallelContext context) {
      int marker = Tracker.marker;
      AbstractGraphLayout graph = context.getGraph();
      List flags = strategy.getFlags();
      double unit = context.getUnitSpacing();
      LayoutHelper helper = context.getHelper();
      for (Flags flag : (List<Flags>) flags) {
         Edge edge = flag.getEdge();
         EdgeBends bends = graph.getEdgeLayout(edge);
         Point2D2 start = strategy.startPoint(graph, flag);
         Point2D2 end = strategy.endPoint(graph, flag);
         double startX = start.getX();
         double startY = start.getY();
         double endX = end.getX();
         double endY = end.getY();
         double mid = strategy.midCoord(start, end, edge);
         double distance = Math.abs(startX - endX);
         routed: {
            // An aligned edge contributes one straight segment to the target and no bend points.
            if (distance < TOLERANCE) {
               target.addSegment(startX, startY, endX, endY);
               if (marker == 0) {
                  break routed;
               }
            }
            if (context.isSpecialNode(edge.getSource())) {
               Node2 node = strategy.nodeOf(edge);
               SpacingInfo info = context.getEdgeInfo(edge);
               if (!helper.isHidden(node) && !helper.isFlagged(node) && strategy.overlapsFrame(startX, endX, info)) {
                  applyBendPoints(target, start, end, bends, strategy.buildBendPoints(startX, endX, mid, info));
                  if (marker == 0) {
                     break routed;
                  }
               }
               if (!(Math.abs(endX - startX) > TOLERANCE)) {
                  break routed;
               }
               applyBendPoints(target, start, end, bends, strategy.buildEndpoints(startX, endX, mid));
               if (marker == 0) {
                  break routed;
               }
            }
            // For example, unit 5 and distance 8 give shift min(5, 4) = 4, so the bends are
            // (startX, mid-4) and (endX, mid+4) with a diagonal between them.
            if (distance < unit * 2.0D + 1.0D) {
               // too close for a full step: shift both bends by at most half the distance
               double shift = Math.min(unit, distance * 0.5D);
               double lowY = mid - shift;
               double highY = mid + shift;
               ArrayList points = new ArrayList<>();
               points.add(new Point2D2(startX, lowY));
               points.add(new Point2D2(endX, highY));
               applyBendPoints(target, start, end, bends, points);
               if (marker == 0) {
                  break routed;
               }
            }

            // For example, unit 5, start x 0, end x 30 and mid 50 give four bends: (0,45), (5,50),
            // (25,50), (30,55). When start is right of end, the inner bends step from the other
            // sides.
            ArrayList points = new ArrayList<>();
            points.add(new Point2D2(startX, mid - unit));
            direction: {
               if (startX < endX) {
                  points.add(new Point2D2(startX + unit, mid));
                  points.add(new Point2D2(endX - unit, mid));
                  if (marker == 0) {
                     break direction;
                  }
               }
               points.add(new Point2D2(startX - unit, mid));
               points.add(new Point2D2(endX + unit, mid));
            }
            points.add(new Point2D2(endX, mid + unit));
            applyBendPoints(target, start, end, bends, points);
         }
         owner.markRouted(edge);
         if (marker != 0) {
            break;
         }
      }
   }

   /**
    * Bend points come entirely from the strategy's buildRoute for each flag's edge.
    */
   private static void placeCandidatesEvenly(LabelPlacement owner, LabelPlacement target, RouteStrategy strategy, SeriesParallelContext context) {
      int marker = Tracker.marker;
      AbstractGraphLayout graph = context.getGraph();
      for (Flags flag : (List<Flags>) strategy.getFlags()) {
         Edge edge = flag.getEdge();
         Point2D2 start = strategy.startPoint(graph, flag);
         Point2D2 end = strategy.endPoint(graph, flag);
         List points = strategy.buildRoute(edge, start.getX(), end.getX());
         applyBendPoints(target, start, end, graph.getEdgeLayout(edge), points);
         owner.markRouted(edge);
         if (marker != 0) {
            break;
         }
      }
   }

   /**
    * Appends each point as a bend on the edge layout and adds a segment from the previous point,
    * finishing with a segment to end. An empty list yields the single segment start to end.
    */
   private static void applyBendPoints(LabelPlacement placement, Point2D2 start, Point2D2 end, EdgeBends bends, List points) {
      int marker = Tracker.marker;
      Point2D2 previous = start;
      for (Point2D2 point : (List<Point2D2>) points) {
         bends.addCoordinates(point.getX(), point.getY());
         placement.addSegment(previous.getX(), previous.getY(), point.getX(), point.getY());
         previous = point;
         if (marker != 0) {
            return;
         }
         if (marker != 0) {
            break;
         }
      }
      placement.addSegment(previous.getX(), previous.getY(), end.getX(), end.getY());
   }

   /**
    * Largest far value among the flags' edges, or 0 for an empty list.
    */
   static double maxOuterReach(List flags, SeriesParallelContext context) {
      int marker = Tracker.marker;
      double reach = 0.0D;
      double max;
      for (Flags flag : (List<Flags>) flags) {
         max = Math.max(reach, context.getEdgeInfo(flag.getEdge()).getFar());
         if (marker != 0) {
            return max;
         }
         reach = max;
         if (marker != 0) {
            break;
         }
      }
      max = reach;
      return max;
   }

   /**
    * Largest side value among the flags' edges, or 0 for an empty list.
    */
   static double maxInnerReach(List flags, SeriesParallelContext context) {
      int marker = Tracker.marker;
      double reach = 0.0D;
      double max;
      for (Flags flag : (List<Flags>) flags) {
         max = Math.max(reach, context.getEdgeInfo(flag.getEdge()).getSide());
         if (marker != 0) {
            return max;
         }
         reach = max;
         if (marker != 0) {
            break;
         }
      }
      max = reach;
      return max;
   }

   /**
    * For each edge, the horizontal shift is measured on the given side. The candidate distance is
    * sqrt(extent² - shift²) when shift is below extent (else 0), or unit × shift, whichever is
    * larger. For example, extent 10, shift 6 and unit 0.5 give max(8, 3) = 8.
    */
   static double computeOverlapDistance(List flags, boolean source, SeriesParallelContext context) {
      int marker = Tracker.marker;
      AbstractGraphLayout graph = context.getGraph();
      double distance = 0.0D;
      for (Flags flag : (List<Flags>) flags) {
         Edge edge = flag.getEdge();
         double shift = Math.abs((source ? graph.getAbsoluteSourcePoint(edge).getX() : flag.getPosition())
               - (source ? flag.getPosition() : graph.getAbsoluteTargetPoint(edge).getX()));
         double extent = context.getExtent();
         distance = Math.max(distance,
               Math.max(shift < extent ? Math.sqrt(Math.pow(extent, 2.0D) - Math.pow(shift, 2.0D)) : 0.0D, context.getUnit() * shift));
         if (marker != 0) {
            break;
         }
      }
      return distance;
   }

   /**
    * Mode 2 uses the overlap distance. Otherwise the node at the first flag's edge end decides,
    * for all flags, whether the node is special and laid out. The list must not be empty.
    */
   public static double computeSpacing(List flags, AbstractGraphLayout graph, boolean source, SeriesParallelContext context, LabelPlacement placement) {
      int marker = Tracker.marker;
      byte mode = context.getMode();
      if (mode == 2) {
         return computeOverlapDistance(flags, source, context);
      }
      Edge firstEdge = ((Flags) flags.get(0)).getEdge();
      Node2 node = source ? firstEdge.getSource() : firstEdge.getTarget();
      double unit = context.getUnitSpacing();
      // A step is added only in mode 1; in other modes the step is zero.
      double step = mode == 1 ? unit : 0.0D;
      boolean special = context.isSpecialNode(node);
      boolean layoutNode = context.shouldLayoutNode(node);
      double spacing = 0.0D;
      double descending = 0.0D;
      double ascending = 0.0D;
      BoundaryLabelBounds bounds = placement.getBounds();
      Iterator iterator = flags.iterator();
      boolean check;
      while (true) {
         if (iterator.hasNext()) {
            Flags flag = (Flags) iterator.next();
            Edge edge = flag.getEdge();
            check = source;
            if (marker != 0) {
               break;
            }
            double from = check ? graph.getAbsoluteSourcePoint(edge).getX() : flag.getPosition();
            double to = source ? flag.getPosition() : graph.getAbsoluteTargetPoint(edge).getX();
            SpacingInfo info = context.getEdgeInfo(flag.getEdge());
            double low = bounds.getLow();
            double high = bounds.getHigh();
            // An edge crosses when it is not aligned and its end on the placement side lies
            // strictly inside low..high. It also crosses when that end is within far+step (source
            // side) or side+step (target side) of the bound it heads toward.
            boolean crossing = Math.abs(from - to) > TOLERANCE && (source
                  && (low < to && high > to || Math.abs(to - (to > from ? high : low)) < info.getFar() + step)
                  || !source && (low < from && high > from || Math.abs(from - (to > from ? low : high)) < info.getSide() + step));
            counted: {
               // Edge directions are counted only for laid-out, non-special nodes, to size the
               // penalty below.
               if (layoutNode && !special) {
                  if (from < to) {
                     ascending += 1.0D;
                     if (marker == 0) {
                        break counted;
                     }
                  }
                  if (from > to) {
                     descending += 1.0D;
                  }
               }
            }
            // In mode 0, only crossing edges at a special node raise the spacing, and only to the
            // node gap.
            if (mode == 0) {
               if (!special || !crossing) {
                  continue;
               }
               spacing = Math.max(spacing, context.getNodeGap());
               if (marker == 0) {
                  continue;
               }
            }
            if (mode != 1) {
               continue;
            }
            // In mode 1, special nodes need 3·step when crossing, otherwise step. Other edges need
            // 2·step when wider than 2·step+1, else their span, at least step. With step 5, spans
            // 20, 8 and 2 give 10, 8 and 5.
            if (special) {
               if (crossing) {
                  spacing = Math.max(spacing, 3.0D * step);
                  if (marker == 0) {
                     continue;
                  }
               }
               spacing = Math.max(spacing, step);
               if (marker == 0) {
                  continue;
               }
            }
            if (Math.abs(to - from) > 2.0D * step + 1.0D) {
               spacing = Math.max(spacing, 2.0D * step);
               if (marker == 0) {
                  continue;
               }
            }
            spacing = Math.max(spacing, Math.max(Math.abs(to - from), step));
            if (marker == 0) {
               continue;
            }
         }
         check = layoutNode;
         break;
      }
      // For example, margin 4 with 3 descending and 1 ascending edges adds max(8, 0) = 8.
      if (check && !special) {
         // extra room when several edges leave the node in the same direction
         double penalty = context.getMargin();
         return spacing + Math.max(0.0D, Math.max((descending - 1.0D) * penalty, (ascending - 1.0D) * penalty));
      }
      return spacing;
   }

   /**
    * Builds the comparator that placeLabelsAlongEdge passes to sortInEdges and sortOutEdges.
    */
   public static Comparator createComparator(List flags, EdgeMap order) {
      return new EdgePointComparator(flags, order);
   }
}
