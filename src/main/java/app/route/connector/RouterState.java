package app.route.connector;

import app.geom.DoubleRect;
import app.geom.OverlapSweep;
import app.geom.PathSegment;
import app.geom.Point2D2;
import app.geom.PointList;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.EdgeMap;
import app.graph.Node2;
import app.graph.NodeMap;
import app.graph.layout.CompositeLayouter;
import layout.group.Guide;
import app.layout.AbstractGraphLayout;
import app.layout.BusRouteGeometry;
import app.layout.DelegatingLayoutStage;
import app.layout.Keys;
import app.layout.LabelLayoutKeys;
import app.util.Maps;
import app.util.MathUtil;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Orthogonal edge router. Each edge in the scope gets a path of horizontal and vertical segments
 * from its source box to its target box that avoids the boxes of the other nodes; edges out of the
 * scope keep their paths. The path of each edge comes from the search of
 * {@link CompositeLayouter#routeAround}, so port constraints are kept as described there.
 * <p>
 * The mode sets the scope: 0 routes every edge, 2 the edges that the data provider under the edge
 * key marks, 4 the edges with an end node that the data provider under the node key marks.
 * </p>
 * <p>
 * A run goes through these steps: edges whose route record (a
 * {@link app.graph.layout.AbstractBundler} under {@link #ROUTE_INFO_KEY}) lists some of their
 * segments are split so that only those segments are rerouted ({@link ConnectorRouter2}); the
 * stages register the node boxes, the node obstacles grown by the spacing, when node labels are
 * considered the label boxes, and the port markers of edge ends with one port outside their node
 * ({@link LabelPlacer}); with integrated edge labeling {@link EdgeLabelRouting} places boxes for
 * the labels of the routed edges along their first routes, which each route then passes and the
 * other routes avoid; the edges are routed by {@link RouterEngine}, edges with labels first; routes
 * that touch or overlap others are rerouted once; the labels take their places, the pieces of split
 * edges are joined again, and loops a path without stations makes through itself are cut off.
 * </p>
 */
public class RouterState extends DelegatingLayoutStage {
  /**
   * Default key of the data provider that marks the edges to route in mode 2.
   */
  public static final Object AFFECTED_EDGES = "app.route.connector.RouterState.AFFECTED_EDGES";

  /**
   * Default key of the data provider that marks the nodes whose edges are routed in mode 4.
   */
  public static final Object AFFECTED_NODES = "app.route.connector.RouterState.AFFECTED_NODES";

  /**
   * Key of the data provider that gives the route record of an edge: an
   * {@link app.graph.layout.AbstractBundler} whose routes list the indices of the path segments
   * (counted from the source) to reroute. The other segments of such an edge keep their points.
   */
  public static final Object ROUTE_INFO_KEY = "app.route.connector.RouterState.ROUTE_INFO_KEY";

  /**
   * Key of the data provider that gives the routing descriptor ({@link VertexState}) of an edge.
   */
  public static final Object EDGE_LAYOUT_DESCRIPTOR_KEY = "y.layout.router.polyline.EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY";

  /**
   * Flags that the stages built on this router test to cut their loops short; they keep their
   * defaults.
   */
  public static int flag;
  public static int debugLevel;
  public static int abort;

  private byte mode;
  private Object edgeKey = AFFECTED_EDGES;
  private Object nodeKey = AFFECTED_NODES;
  private final RouteOptions options = new RouteOptions();
  private final VertexState descriptor = new VertexState();
  private boolean verticalFirst;
  private double groupSpacing;
  private double borderNodeSize = 5;
  private double padding;
  private boolean customGrid;
  private double gridSpacing;
  private Point2D2 gridOrigin = Point2D2.ORIGIN;
  private double labelAnchor;

  private AbstractGraphLayout layout;
  private RoutingState routingState;
  private LayoutSink sink;
  private RouterEngine engine;
  private byte runMode;

  public byte getMode() {
    return mode;
  }

  /**
   * Sets the scope: 0 all edges, 2 the marked edges, 4 the edges at marked nodes.
   */
  public void setMode(byte mode) {
    this.mode = mode;
  }

  public byte getKeyType() {
    return getMode();
  }

  public void setScopeType(byte mode) {
    setMode(mode);
  }

  /**
   * The key of the data provider that marks the edges to route in mode 2.
   */
  public Object getKey() {
    return edgeKey;
  }

  public Object getEdgeKey() {
    return getKey();
  }

  public Object getAffectedEdgesKey() {
    return getKey();
  }

  public void setDataProviderKey(Object key) {
    this.edgeKey = key;
  }

  public void setPropertyKey(Object key) {
    setDataProviderKey(key);
  }

  /**
   * The key of the data provider that marks the nodes whose edges are routed in mode 4.
   */
  public Object getNodeKey() {
    return nodeKey;
  }

  public Object getAffectedNodesKey() {
    return getNodeKey();
  }

  public void setNodeKey(Object key) {
    this.nodeKey = key;
  }

  public RouteOptions getOptions() {
    return options;
  }

  /**
   * The distance routes keep from the nodes they pass.
   */
  public double getSpacing() {
    return options.spacing();
  }

  public void setSpacing(double spacing) {
    options.setSpacing(spacing);
  }

  /**
   * The distance routes keep from the borders of group nodes.
   */
  public double getGroupSpacing() {
    return groupSpacing;
  }

  public void setGroupSpacing(double groupSpacing) {
    this.groupSpacing = groupSpacing;
  }

  /**
   * The width and height of the nodes that stand for edge ends on group borders.
   */
  public double getBorderNodeSize() {
    return borderNodeSize;
  }

  public void setBorderNodeSize(double borderNodeSize) {
    this.borderNodeSize = borderNodeSize;
  }

  /**
   * The distance of parallel segments.
   */
  public double getPadding() {
    return padding;
  }

  public void setPadding(double padding) {
    this.padding = padding;
  }

  /**
   * Whether the grid given by the scale and the offset applies.
   */
  public boolean isCustom() {
    return customGrid;
  }

  public void setCustom(boolean customGrid) {
    this.customGrid = customGrid;
  }

  /**
   * The distance of the grid lines.
   */
  public double getScale() {
    return gridSpacing;
  }

  public void setScale(double gridSpacing) {
    this.gridSpacing = gridSpacing;
  }

  /**
   * The origin of the grid.
   */
  public Point2D2 getOffset() {
    return gridOrigin;
  }

  public void setOffset(Point2D2 gridOrigin) {
    this.gridOrigin = gridOrigin;
  }

  /**
   * The preferred distance of edge labels from their edge.
   */
  public double getLabelAnchor() {
    return labelAnchor;
  }

  public void setLabelAnchor(double labelAnchor) {
    this.labelAnchor = labelAnchor;
  }

  /**
   * The descriptor of the edges that have none under {@link #EDGE_LAYOUT_DESCRIPTOR_KEY}.
   */
  public VertexState getVertexState() {
    return descriptor;
  }

  public VertexState getDescriptor() {
    return getVertexState();
  }

  /**
   * Whether the routes try the shapes that leave a node vertically first.
   */
  public void setVerticalAlignment(boolean verticalFirst) {
    this.verticalFirst = verticalFirst;
  }

  public void setBlockVertical(boolean verticalFirst) {
    setVerticalAlignment(verticalFirst);
  }

  /**
   * Whether the routes try the shapes that leave a node horizontally first.
   */
  public void setHorizontal(boolean horizontalFirst) {
    setVerticalAlignment(!horizontalFirst);
  }

  /**
   * The graph of the run in progress, or null.
   */
  AbstractGraphLayout getLayout() {
    return layout;
  }

  RoutingState getRoutingState() {
    return routingState;
  }

  /**
   * The boxes registered in the run in progress.
   */
  LayoutSink getItems() {
    return sink;
  }

  RouterEngine getEngine() {
    return engine;
  }

  /**
   * The grid routes snap to, or null when the grid does not apply.
   */
  BendContext getGrid() {
    return isCustom() && getScale() > 0 ? new BendContext(getScale(), getOffset()) : null;
  }

  /**
   * Whether the run in progress routes every edge.
   */
  boolean isRouteAll() {
    return runMode == 0;
  }

  /**
   * Whether the run in progress routes the edges at the marked nodes.
   */
  boolean isRouteNew() {
    return runMode == 4;
  }

  /**
   * Whether the segment of a kept path blocks other routes: any segment that is longer than a
   * point.
   */
  static boolean isBlocking(PathSegment segment) {
    return segment.getLength() > 0;
  }

  /**
   * The descriptor provider of the graph in the run in progress, or null.
   */
  NodeMap getProvider() {
    return layout == null ? null : layout.getDataProvider(EDGE_LAYOUT_DESCRIPTOR_KEY);
  }

  /**
   * Whether both segments run in the same direction.
   */
  static boolean isParallel(RouterState router, EdgeSegment first, EdgeSegment second) {
    PathSegment a = EdgeSegment.segmentOf(first);
    PathSegment b = EdgeSegment.segmentOf(second);
    return a.isHorizontal() && b.isHorizontal() || a.isVertical() && b.isVertical();
  }

  /**
   * Whether the edge keeps its path in the run in progress.
   */
  static boolean isFixed(RouterState router, Edge edge) {
    return !router.routingState.isRouted(edge);
  }

  static Point2D2 startOf(PathSegment segment) {
    return segment.getStart();
  }

  static Point2D2 endOf(PathSegment segment) {
    return segment.getEnd();
  }

  public boolean canLayout(AbstractGraphLayout graph) {
    return true;
  }

  /**
   * Routes the edges in the scope. Mode 2 needs a data provider under the edge key and mode 4 one
   * under the node key; without it this throws an IllegalStateException.
   */
  public void doLayout(AbstractGraphLayout graph) {
    RouterStateBackup backup = new RouterStateBackup(graph, this);
    backup.checkProviders();
    runMode = getMode();
    layout = graph;
    backup.install();
    try {
      route(graph, graph.getDataProvider(getEdgeKey()));
    } finally {
      options.setRun(null, null, null);
      backup.restore();
      layout = null;
      routingState = null;
      sink = null;
      engine = null;
    }
  }

  private void route(AbstractGraphLayout graph, NodeMap scope) {
    LayoutSink sink = new LayoutSink();
    RoutingState state = new RoutingState(graph, graph.getDataProvider(EDGE_LAYOUT_DESCRIPTOR_KEY), descriptor, sink);
    routingState = state;
    this.sink = sink;
    options.setRouteInfos(graph.getDataProvider(ROUTE_INFO_KEY));
    Edge[] edges = graph.getEdgeArray();
    for (int i = 0; i < edges.length; i++) {
      state.setRouted(edges[i], scope.getBool(edges[i]));
    }

    // Edges whose record lists some of their segments are split into pieces, of which only those
    // that cover the listed segments are routed; the original edges leave the graph meanwhile.
    EdgeMap styles = Maps.createEdgeMap();
    ArrayList groups = ConnectorRouter2.computeSegments(graph, options, state, styles);

    RoutingContext context = new RoutingContext(this, graph, options, state);
    RouteStage[] stages = {new NodeCenterStage(), new NodeObstacleStage(), new EdgeLabelStage(), new LabelPlacer()};
    LayoutStore store = new LayoutStore(drawingBounds(graph));
    for (int i = 0; i < stages.length; i++) {
      stages[i].routeEdges(context, sink);
    }
    for (int i = 0; i < stages.length; i++) {
      stages[i].collect(store);
    }
    List obstacles = obstaclesOf(graph, sink, store);
    engine = new RouterEngine(graph, state, sink, verticalFirst, stages, new ConnectorRouter(graph, new Guide(graph), this),
        getSpacing(), getPadding(), getGrid(), obstacles);
    options.setRun(new ObstacleSet(store.getBounds(), engine), sink, getGrid());

    // With integrated edge labeling the labels of the routed edges get their boxes along the
    // routes first; each box becomes an obstacle that its route passes and the others avoid. The
    // labels of a split edge, which is out of the graph meanwhile, go with its first routed piece.
    NodeMap userLabels = options.isEdgeLabelingIntegrated() ? graph.getDataProvider(LabelLayoutKeys.edgeLabelKey) : null;
    NodeMap labelMap = userLabels == null ? null : new LabelEdgeMapFallback(styles, userLabels);
    LabelPlacement placement = new LabelPlacement();
    if (labelMap != null) {
      for (int i = 0; i < groups.size(); i++) {
        RouteGroup group = (RouteGroup) groups.get(i);
        int j = 0;
        while (!state.isRouted(((RouteStep) group.steps.get(j)).edge)) {
          j++;
        }
        styles.set(((RouteStep) group.steps.get(j)).edge, userLabels.get(group.edge));
      }
      graph.setDataProvider(LabelLayoutKeys.edgeLabelKey, labelMap);
      EdgeLabelRouting.routeEdges(context, placement);
    }
    List routed = routedEdges(graph, state, labelMap);
    for (int i = 0; i < routed.size(); i++) {
      Edge edge = (Edge) routed.get(i);
      context.setEdge(edge);
      engine.routeEdge(edge);
    }
    context.setEdge(null);
    rerouteTouching(graph, state, routed);
    if (labelMap != null) {
      EdgeLabelRouting.finishRouting(context, placement);
      graph.setDataProvider(LabelLayoutKeys.edgeLabelKey, userLabels);
    }

    // The pieces of each split edge are joined into its path again and the edge comes back.
    ConnectorRouter2.unshiftSegments(state, groups);
    for (int i = 0; i < groups.size(); i++) {
      graph.reInsertEdge(((RouteGroup) groups.get(i)).edge);
    }
    ConnectorRouter2.rerouteAll(graph, state, groups);
    for (int i = 0; i < edges.length; i++) {
      // The loops a path makes to pass its stations in their order, or the labels placed along it,
      // stay.
      List stations = state.routeOf(edges[i]).getPoints();
      if (state.isRouted(edges[i]) && (stations == null || stations.isEmpty())
          && (labelMap == null || userLabels.get(edges[i]) == null)) {
        cutLoops(graph, edges[i]);
      }
    }
    for (int i = 0; i < stages.length; i++) {
      stages[i].clear(store);
    }
  }

  /**
   * The bounds of all nodes and edge points, grown by the spacing and by one on every side.
   */
  private DoubleRect drawingBounds(AbstractGraphLayout graph) {
    Rectangle2D bounds = BusRouteGeometry.getBoundingBox(graph, graph.nodeCursor(), graph.edgeCursor(), false, false,
        true);
    // An empty graph has bounds of negative size.
    if (bounds.getWidth() < 0) {
      return new DoubleRect(0, 0, 0, 0);
    }
    double margin = getSpacing() + 1;
    return new DoubleRect(bounds.getX() - margin, bounds.getY() - margin, bounds.getWidth() + 2 * margin,
        bounds.getHeight() + 2 * margin);
  }

  /**
   * The obstacles the stages stored: each an array of the box and the node it belongs to (null
   * for a label box); label boxes whose crossing cost factor is 0 are left out.
   */
  private static List obstaclesOf(AbstractGraphLayout graph, LayoutSink sink, LayoutStore store) {
    List obstacles = new ArrayList();
    List nodes = (List) store.get(LayoutKeys.NODE_BOXES);
    for (int i = 0; i < nodes.size(); i++) {
      Node2 node = (Node2) nodes.get(i);
      obstacles.add(new Object[] {graph.getNodeRect(node), node});
    }
    List items = sink.routedItems(store);
    for (int i = 0; i < items.size(); i++) {
      RoutedItem item = (RoutedItem) items.get(i);
      if (item.getData() instanceof EdgeBoxRef) {
        obstacles.add(new Object[] {item.getBounds(), item.getNode()});
      }
    }
    List labels = (List) store.get(LayoutKeys.LABEL_BOXES);
    List costs = (List) store.get(LayoutKeys.LABEL_COSTS);
    if (labels != null) {
      for (int i = 0; i < labels.size(); i++) {
        // A label box that costs nothing to cross is no obstacle.
        if (((Double) costs.get(i)).doubleValue() > 0) {
          obstacles.add(new Object[] {labels.get(i), null});
        }
      }
    }
    return obstacles;
  }

  /**
   * The edges to route, in the graph, edges with labels to place first, each part in the order of
   * the x coordinates of their source points.
   */
  private List routedEdges(AbstractGraphLayout graph, RoutingState state, NodeMap labelMap) {
    List labelled = new ArrayList();
    List others = new ArrayList();
    for (EdgeCursor edges = graph.edgeCursor(); edges.ok(); edges.next()) {
      Edge edge = edges.edge();
      if (state.isRouted(edge)) {
        (labelMap != null && labelMap.get(edge) != null ? labelled : others).add(edge);
      }
    }
    Comparator order = new AxisCoordinateComparator(this, graph, true);
    Collections.sort(labelled, order);
    Collections.sort(others, order);
    labelled.addAll(others);
    return labelled;
  }

  /**
   * The first route edge of the edge in the run in progress.
   */
  static RouteEdge routeEdgeOf(RouterState router, Edge edge) {
    return router.routingState.routeGroupOf(edge, router.sink).getSource();
  }

  /**
   * Reroutes once the routed edges whose segments touch or overlap those of others, the edge met
   * most often first, around the other routes too where that keeps the bends on the grid. A new
   * path is kept only where it crosses no more boxes than the old one. Of the edges with labels
   * only those are rerouted that {@link LabelledEdgeScope} selects.
   */
  private void rerouteTouching(AbstractGraphLayout graph, RoutingState state, List routed) {
    EdgeMap isRouted = Maps.createEdgeMap();
    EdgeMap toReroute = Maps.createEdgeMap();
    EdgeMap weights = Maps.createEdgeMap();
    EdgeGroup rerouteEdges = new EdgeGroup();
    List segments = new ArrayList();
    HashMap points = new HashMap();
    NodeMap rerouted = new LabelledEdgeScope(this, state, options.isEdgeLabelingIntegrated(), graph);
    for (EdgeCursor edges = graph.edgeCursor(); edges.ok(); edges.next()) {
      Edge edge = edges.edge();
      isRouted.setBool(edge, state.isRouted(edge) && rerouted.getBool(edge));
      weights.set(edge, new EdgeWeightHolder());
      segments.addAll(segmentsOf(graph, edge, points));
    }
    OverlapSweep.detect(segments, new RerouteEdgeCollector(this, isRouted, toReroute, rerouteEdges, weights));
    List marked = new ArrayList();
    for (EdgeCursor edges = rerouteEdges.cursor(); edges.ok(); edges.next()) {
      marked.add(edges.edge());
    }
    final EdgeMap weightOf = weights;
    Collections.sort(marked, new Comparator() {
      public int compare(Object a, Object b) {
        return MathUtil.compare(EdgeWeightHolder.weightOf((EdgeWeightHolder) weightOf.get(b)),
            EdgeWeightHolder.weightOf((EdgeWeightHolder) weightOf.get(a)));
      }
    });
    for (int i = 0; i < marked.size(); i++) {
      Edge edge = (Edge) marked.get(i);
      List boxes = engine.boxesFor(edge);
      List routeBoxes = new ArrayList();
      for (int j = 0; j < routed.size(); j++) {
        Edge other = (Edge) routed.get(j);
        if (other != edge && graph.contains(other)) {
          PointList path = graph.getEdgePathWithEnds(other);
          for (int k = 0; k < path.segmentCount(); k++) {
            DoubleRect r = path.getSegment(k).getBounds();
            routeBoxes.add(new DoubleRect(r.x - 1, r.y - 1, r.width + 2, r.height + 2));
          }
        }
      }
      PointList old = graph.getEdgePathWithEnds(edge);
      int before = CompositeLayouter.crossings(old, boxes);
      engine.setRouteBoxes(routeBoxes);
      engine.routeGroup(state.routeGroupOf(edge, sink), boxes);
      if (CompositeLayouter.crossings(graph.getEdgePathWithEnds(edge), boxes) > before) {
        graph.setEdgePath(edge, old);
      }
    }
    engine.setRouteBoxes(new ArrayList());
  }

  /**
   * The segments of the path of the edge. Points at the same place are one object, so that
   * segments that share an end share its point.
   */
  private static List segmentsOf(AbstractGraphLayout graph, Edge edge, HashMap points) {
    List segments = new ArrayList();
    Point2D2[] path = graph.getEdgePathWithEnds(edge).toArray();
    for (int i = 0; i + 1 < path.length; i++) {
      segments.add(new EdgeSegment(edge, new PathSegment(canonical(path[i], points), canonical(path[i + 1], points))));
    }
    return segments;
  }

  private static Point2D2 canonical(Point2D2 p, HashMap points) {
    Point2D2 known = (Point2D2) points.get(p);
    if (known == null) {
      points.put(p, p);
      return p;
    }
    return known;
  }

  /**
   * Cuts off the loops the path makes through itself: of two crossing segments that lie furthest
   * apart, the path keeps the part before the first and after the second, joined at the crossing.
   */
  private static void cutLoops(AbstractGraphLayout graph, Edge edge) {
    while (true) {
      Point2D2[] path = graph.getEdgePathWithEnds(edge).toArray();
      List entries = new ArrayList();
      for (int i = 0; i + 1 < path.length; i++) {
        entries.add(new NodeEntry(path[i], path[i + 1], i));
      }
      LongestGapFinder finder = new LongestGapFinder(null);
      OverlapSweep.detect(entries, finder);
      BestPair best = LongestGapFinder.bestOf(finder);
      if (best == null || best.gap < 2) {
        return;
      }
      int from = Math.min(best.first.position, best.second.position);
      int to = Math.max(best.first.position, best.second.position);
      List points = new ArrayList();
      for (int i = 0; i <= from; i++) {
        points.add(path[i]);
      }
      points.add(best.crossing);
      for (int i = to + 1; i < path.length; i++) {
        points.add(path[i]);
      }
      CompositeLayouter.setPath(graph, edge, points);
    }
  }
}
