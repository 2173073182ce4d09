package layout.hierarchic.sameLayer;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.geom.Point2D2;
import app.geom.PointList;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.graph.PointCursor;
import app.layout.AbstractGraphLayout;
import app.layout.BusRouteGeometry;
import app.layout.FixableFlag;
import app.layout.ItemResolver;
import app.layout.Keys;
import app.layout.NodeLayout;
import app.layout.PortConstraintKeys;
import app.layout2.BarycenterSelector;
import app.layout2.BorderDrawer;
import app.layout2.ConstraintLayering;
import app.layout2.Drawer;
import app.layout2.LayerDrawer;
import app.layout2.OrderedKey;
import app.layout2.PortDistributor;
import app.layout2.PortRing;
import app.layout2.SpacingModel;
import app.util.ForwardingMap;
import app.util.GraphHider;
import app.util.Maps;
import layout.core.hierarchic.LayoutKeys;
import layout.group.Guide;

/**
 * A layered layout: nodes go into layers from top to bottom so that edges point downwards, each
 * layer is ordered to reduce crossings, and the nodes are placed layer below layer, in their order
 * from left to right. A {@link LayoutContext} keeps a record per node and per edge for the steps.
 * <ol>
 * <li>The {@link NodeAction} fills the layers (by default a {@link LayeredPlacer} over a
 * {@link ConstraintLayering}, which keeps the layer constraints of a {@link ConstraintFactory}).
 * Empty layers stay, as a layer distance of room. In a grouped graph a {@link SegmentRouter} runs
 * it group by group, so that the content of a group takes consecutive layers.</li>
 * <li>Degree-1 nodes whose edge is marked under {@link #SAME_LAYER_CANDIDATE_KEY} are left out of
 * the layering and put beside their partner by a {@link SameLayerAssigner}.</li>
 * <li>Edges with a group id at their source or target ({@link PortConstraintKeys}) are led through
 * a shared node in a layer of its own by an {@link EdgeRouter}, so that they share their first or
 * last segments.</li>
 * <li>Edges that point upwards are turned for the drawing; with back-loop routing an
 * {@link EdgeOffsetAssigner} makes them leave at the bottom of their source and enter at the top
 * of their target. An edge that spans several layers gets a bend node in every layer it crosses.
 * Edges within a layer are taken out and routed by a {@link SameLayerEdgeRouter}.</li>
 * <li>A {@link app.layout2.NodeSelector} orders the layers, keeping the sequence constraints
 * registered under {@link SequenceConstraintsMementoKey#memento} and the members of each group
 * together; the layer list takes that order.</li>
 * <li>The {@link Drawer} places the nodes, with half the node distance as left and right border
 * and half the layer distance as top and bottom border; a {@link GridSupport} registered under
 * {@link GridSupport#GRID_SUPPORT_KEY} puts them on its grid.</li>
 * <li>{@link PortDistributor} spreads the edge ends over the bottom and top sides, the port
 * constraints of the records move them to their sides, and each edge runs through its bend nodes,
 * as a polyline or orthogonally through the space between the layers. Edges within a layer run
 * above or below it, and self-loops go round a corner of their node at the distances a
 * {@link PortRing} gives.</li>
 * </ol>
 * Turned edges get their direction back and their path reversed, and the inserted nodes are
 * removed. With an orientation other than 0, an {@link ItemResolver} turns the graph into the
 * frame of the layout before and back after, and a {@link PortOrientation} turns the port
 * candidates.
 */
public class HierarchicLayouter implements Keys {
  /**
   * Switch the layering steps test in their loops.
   */
  public static boolean flag;

  /**
   * The key under which the grouping of the graph, a {@link Guide}, is handed to the layerers,
   * the node selector and the drawer while they run.
   */
  public static final Object GROUPING_SUPPORT_KEY = "groupingSupport";

  /**
   * Edge provider of booleans: an edge whose one end has no other edge may bring that end into
   * the layer of the other end, beside it.
   */
  public static final Object SAME_LAYER_CANDIDATE_KEY =
      "y.layout.hierarchic.incremental.UndirectedLayerer.SAME_LAYER_CANDIDATE_DPKEY";

  /**
   * Node provider of the {@link BusDescriptor} of the roots of buses: all out-edges of a root leave
   * from one point of its bottom side, placed by a {@link TrackRouter}.
   */
  public static final Object BUS_DESCRIPTOR_KEY = "HierarchicLayouter.BUS_DESCRIPTOR_DPKEY";

  private NodeAction nodeAction = new LayeredPlacer(new ConstraintLayering());
  private final app.layout2.NodeSelector nodeSelector = new BarycenterSelector();
  private Drawer drawer = new BorderDrawer(new LayerDrawer());
  private double nodeDistance = 20;
  private double layerDistance = 40;
  private boolean orthogonal;
  private boolean backLoopRouting;
  private byte orientation;
  private byte groupAlignment = 18;

  public void setNodeAction(NodeAction nodeAction) {
    if (nodeAction == null) {
      throw new IllegalArgumentException("Node action must not be null");
    }
    this.nodeAction = nodeAction;
  }

  public void setDrawer(Drawer drawer) {
    if (drawer == null) {
      throw new IllegalArgumentException("Drawer must not be null");
    }
    this.drawer = drawer;
  }

  /**
   * Sets the least horizontal distance between two nodes of a layer.
   */
  public void setNodeDistance(double nodeDistance) {
    this.nodeDistance = nodeDistance;
  }

  /**
   * Sets the least vertical distance between two layers.
   */
  public void setLayerDistance(double layerDistance) {
    this.layerDistance = layerDistance;
  }

  /**
   * Routes the edges with horizontal and vertical segments only, instead of straight lines through
   * their bends.
   */
  public void setOrthogonal(boolean orthogonal) {
    this.orthogonal = orthogonal;
  }

  /**
   * Lets edges that point upwards leave at the bottom of their source and enter at the top of
   * their target, looping round the right of the layers between.
   */
  public void setBackLoopRouting(boolean backLoopRouting) {
    this.backLoopRouting = backLoopRouting;
  }

  /**
   * Sets the direction of the layout as quarter turns of the top-to-bottom layout, as in
   * {@link ItemResolver}: 1 lays the layers out from left to right.
   */
  public void setOrientation(byte orientation) {
    this.orientation = orientation;
  }

  /**
   * Sets where the other nodes of a layer go when the layer holds the content of a group, which
   * takes several layers: 18 with its first layer, 34 with its last and 66 with its middle one.
   */
  public void setGroupAlignment(byte groupAlignment) {
    this.groupAlignment = groupAlignment;
  }

  public boolean canLayout(AbstractGraphLayout graph) {
    return true;
  }

  public void doLayout(AbstractGraphLayout graph) {
    if (graph.isEmpty()) {
      return;
    }
    if (this.orientation == 0) {
      layoutCore(graph);
      return;
    }
    PortOrientation ports = new PortOrientation();
    ports.applyOrientation(graph, this.orientation, 0);
    ItemResolver resolver = new ItemResolver(this.orientation);
    resolver.bind(graph);
    try {
      layoutCore(graph);
    } finally {
      resolver.unbind(graph);
      ports.restoreOrientation(graph);
    }
  }

  private void layoutCore(final AbstractGraphLayout graph) {
    GraphHider selfLoops = new GraphHider(graph);
    EdgeGroup loops = new EdgeGroup();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      if (ec.edge().isSelfLoop()) {
        loops.add(ec.edge());
      }
    }
    selfLoops.hideEdges(loops);

    final LayoutContext context = new LayoutContext(graph, this.nodeAction);
    DefaultLayerList layers = new DefaultLayerList();
    context.setLayers(layers);

    // degree-1 nodes on same-layer candidate edges wait outside the layering
    NodeMap candidates = graph.getDataProvider(SAME_LAYER_CANDIDATE_KEY);
    boolean spans = candidates != null && graph.getDataProvider(LayoutKeys.LAYER_KEY) == null;
    if (spans) {
      final SameLayerEdgeFilter filter = new SameLayerEdgeFilter(this, true, candidates,
          graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_KEY),
          graph.getDataProvider(PortConstraintKeys.TARGET_GROUP_KEY));
      graph.addDataProvider(SAME_LAYER_CANDIDATE_KEY, filter);
      graph.addDataProvider(LayoutKeys.LAYER_KEY, new ForwardingMap() {
        public double getDouble(Object edge) {
          return filter.getBool(edge) ? 0 : 1;
        }
      });
    }
    SameLayerAssigner assigner = new SameLayerAssigner(null, context, context, graph);
    assigner.assignLayers(graph, null);
    GraphHider waiting = new GraphHider(graph);
    if (SameLayerAssigner.getPinnedSet(assigner) != null) {
      for (NodeCursor nc = new NodeCollection(graph.nodes()).nodeCursor(); nc.ok(); nc.next()) {
        if (SameLayerAssigner.getPinnedSet(assigner).contains(nc.node())) {
          waiting.hide(nc.node());
        }
      }
    }

    // group nodes with content take no layer; they are sized round their content at the end
    Guide grouping = new Guide(graph);
    NodeCollection groups = new NodeCollection();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      if (grouping.isGroupNode(nc.node()) && !grouping.getChildren(nc.node()).isEmpty()) {
        groups.add(nc.node());
      }
    }
    IntMap groupMarks = graph.createIntMap();
    final NodeAction action = groups.isEmpty() ? this.nodeAction
        : new SegmentRouter(context, this.nodeAction, null, groupMarks, true, this.groupAlignment);
    withGrouping(graph, grouping, new Runnable() {
      public void run() {
        action.apply(graph, layers, context);
      }
    });
    waiting.unhideAll();
    GraphHider groupNodes = new GraphHider(graph);
    for (NodeCursor nc = groups.nodeCursor(); nc.ok(); nc.next()) {
      groupNodes.hide(nc.node());
    }
    context.normalize(layers);
    assigner.layerNodes(graph, layers);
    GridSupport grid = GridSupport.of(graph);
    SameLayerEdgeRouter router = new SameLayerEdgeRouter(context, context, grid, context, new EdgeFilter() {
      public boolean accepts(Edge edge) {
        return FixableFlag.forSource(graph, edge) != null || FixableFlag.forTarget(graph, edge) != null;
      }
    });
    router.configure(Collections.singletonMap("SameLayerEdgeSupport.minimumEdgeDistance",
        Double.valueOf(this.nodeDistance / 2)));
    assigner.layerNodesWithBounds(graph, layers, router);

    // edges grouped at an end share a node in a layer of their own
    EdgeRouter bundler = null;
    for (EdgeCursor ec = graph.edges(); ec.ok() && bundler == null; ec.next()) {
      if (context.edgeInfo(ec.edge()).isSet()) {
        bundler = new EdgeRouter();
      }
    }
    if (bundler != null) {
      bundler.routeEdges(graph, layers, context, context, null, null, null, null);
      context.normalize(layers);
    }

    IntMap layerIds = graph.createIntMap();
    int layerCount = layers.size();
    for (int i = 0; i < layerCount; i++) {
      for (NodeCursor nc = layers.getNode(i).getNodes().nodeCursor(); nc.ok(); nc.next()) {
        layerIds.setInt(nc.node(), i);
      }
    }

    EdgeGroup turned = OrderedKey.reversedEdges(graph, layerIds);
    for (EdgeCursor ec = turned.edgeCursor(); ec.ok(); ec.next()) {
      context.edgeInfo(ec.edge()).setReversed(true);
    }
    if (this.backLoopRouting) {
      EdgeOffsetAssigner.assignEdgeOffsets(graph, layers, context, context, (byte) 0, 0);
    }
    router.routeAllEdges(graph);

    // Every edge that spans several layers becomes a chain through one bend node per layer between.
    Edge[] drawn = graph.getEdgeArray();
    IntMap bendNodes = graph.createIntMap();
    NodeCollection bends = new NodeCollection();
    HashMap chains = new HashMap();
    GraphHider longEdges = new GraphHider(graph);
    for (int i = 0; i < drawn.length; i++) {
      Edge e = drawn[i];
      int from = layerIds.getInt(e.source());
      int to = layerIds.getInt(e.target());
      if (to - from > 1) {
        Edge[] chain = new Edge[to - from];
        Node2 previous = e.source();
        for (int layer = from + 1; layer < to; layer++) {
          Node2 bend = graph.createNode();
          graph.setSize(bend, 0, 0);
          layerIds.setInt(bend, layer);
          bendNodes.setBool(bend, true);
          context.markBend(bend, e);
          bends.add(bend);
          chain[layer - from - 1] = graph.createEdge(previous, bend);
          previous = bend;
        }
        chain[to - from - 1] = graph.createEdge(previous, e.target());
        // the ends of the chain keep the port constraints of the edge
        context.setPortConstraint(chain[0], true, context.getEdgeData(e).getSourceFlag());
        context.setPortConstraint(chain[to - from - 1], false, context.getEdgeData(e).getTargetFlag());
        chains.put(e, chain);
        longEdges.hide(e);
      }
    }

    // the node selector keeps the members of each group together in every layer
    final NodeCollection[][] selected = new NodeCollection[1][];
    withGrouping(graph, grouping, new Runnable() {
      public void run() {
        selected[0] = nodeSelector.selectNodes(graph, layerIds, layerCount);
      }
    });
    // the layers take the order, bend nodes included
    for (int i = 0; i < layerCount; i++) {
      layers.getNode(i).getNodes().clear();
      layers.getNode(i).getNodes().addAll(selected[0][i]);
    }
    // the same-layer leaves go back beside their partners
    assigner.layerNodesWithBounds(graph, layers, router);
    final NodeCollection[] ordered = layers.toArray();
    context.normalize(layers);
    context.refresh(layers);
    router.countSwappedEdges(graph, layers, context, context);
    router.assignPortSides(graph, layers, context, context);

    if (grid != null) {
      grid.snapToGrid(graph, context);
    }
    this.drawer.setLeftBorder(this.nodeDistance / 2);
    this.drawer.setRightBorder(this.nodeDistance / 2);
    this.drawer.setTopBorder(this.layerDistance / 2);
    this.drawer.setBottomBorder(this.layerDistance / 2);
    this.drawer.setNodeMap(bendNodes);
    // the drawer keeps the nodes off the boxes of the groups they are not in
    withGrouping(graph, grouping, new Runnable() {
      public void run() {
        drawer.draw(graph, ordered, layerIds);
      }
    });
    if (grid != null) {
      grid.restoreFromGrid(graph, context);
      snapToGrid(graph, ordered, grid);
    }
    NodeMap buses = graph.getDataProvider(BUS_DESCRIPTOR_KEY);
    if (buses != null) {
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        context.addToChain(ec.edge().target(), ec.edge());
      }
      new TrackRouter(buses).layoutEdges(graph, layers, context, context);
    } else {
      PortDistributor.distributePorts(graph, ordered, layerIds);
    }
    // the router empties its list of same-layer edges when it puts them back into the graph
    EdgeGroup routed = new EdgeGroup(router.getEdgeList());
    EdgeGroup sameLayer = new EdgeGroup(graph.edges());
    sameLayer.addAll(routed);
    placeConstrainedEnds(graph, context, sameLayer);
    placeSameLayerEnds(graph, context, ordered);
    for (EdgeCursor ec = routed.edgeCursor(); ec.ok(); ec.next()) {
      leadOutOfSides(graph, context, ec.edge());
    }

    Map paths = new HashMap();
    double[] channels = channels(graph, ordered);
    double loopX = rightOf(graph, ordered);
    for (int i = 0; i < drawn.length; i++) {
      paths.put(drawn[i], route(graph, drawn[i], (Edge[]) chains.get(drawn[i]), layerIds, channels));
    }
    for (int l = 0; l < ordered.length; l++) {
      for (int side = 0; side < 2; side++) {
        EdgeLayoutBuilder builder = new EdgeLayoutBuilder(grid);
        builder.setCompact(true);
        router.createEdgeSegments(graph, builder, layers.getNode(l), context, side == 1, 0);
        builder.arrange();
        router.adjustEdgeSegments(graph, builder, layers.getNode(l), context, side == 1, 0);
      }
    }
    router.routeEdgesOfGraph(graph);
    for (EdgeCursor ec = routed.edgeCursor(); ec.ok(); ec.next()) {
      dropRepeatedBends(graph, ec.edge());
    }

    for (NodeCursor nc = bends.nodeCursor(); nc.ok(); nc.next()) {
      graph.removeNode(nc.node());
    }
    longEdges.unhideAll();
    // the loops over fewer layers take the lanes nearer the nodes, inside the loops they lie within
    Arrays.sort(drawn, new Comparator() {
      public int compare(Object first, Object second) {
        Edge a = (Edge) first;
        Edge b = (Edge) second;
        return layerIds.getInt(a.target()) - layerIds.getInt(a.source())
            - layerIds.getInt(b.target()) + layerIds.getInt(b.source());
      }
    });
    for (int i = 0; i < drawn.length; i++) {
      Edge e = drawn[i];
      List points = (List) paths.get(e);
      if (isLoop(graph, e, points)) {
        points = loop(graph, e, points, channels, layerIds, loopX);
        loopX += this.nodeDistance / 2;
      }
      paths.put(e, points);
    }
    for (EdgeCursor ec = turned.edgeCursor(); ec.ok(); ec.next()) {
      graph.reverseEdge(ec.edge());
      if (paths.get(ec.edge()) != null) {
        Collections.reverse((List) paths.get(ec.edge()));
      }
    }
    for (Object key : paths.keySet()) {
      graph.setEdgePath((Edge) key, new PointList((List) paths.get(key)));
    }
    if (bundler != null) {
      bundler.commitRoutes(graph);
      bundler.reset();
    }
    groupNodes.unhideAll();
    fitGroups(graph, grouping, groups);
    selfLoops.unhideAll();
    routeSelfLoops(graph, loops);
    if (spans) {
      graph.addDataProvider(SAME_LAYER_CANDIDATE_KEY, candidates);
      graph.removeDataProvider(LayoutKeys.LAYER_KEY);
    }
    graph.disposeIntMap(groupMarks);
    graph.disposeIntMap(bendNodes);
    graph.disposeIntMap(layerIds);
  }

  /**
   * Runs the step with the grouping of the graph at hand under {@link #GROUPING_SUPPORT_KEY},
   * unless the graph brings its own.
   */
  private static void withGrouping(AbstractGraphLayout graph, final Guide grouping, Runnable step) {
    boolean register = graph.getDataProvider(GROUPING_SUPPORT_KEY) == null;
    if (register) {
      graph.addDataProvider(GROUPING_SUPPORT_KEY, new ForwardingMap() {
        public Object get(Object key) {
          return grouping;
        }
      });
    }
    try {
      step.run();
    } finally {
      if (register) {
        graph.removeDataProvider(GROUPING_SUPPORT_KEY);
      }
    }
  }

  /**
   * The path of an edge through its bend nodes, or of an edge between neighbouring layers; paths
   * that change layers are made orthogonal when so set.
   */
  private List route(AbstractGraphLayout graph, Edge e, Edge[] chain, IntMap layerIds, double[] channels) {
    List points = new ArrayList();
    if (chain != null) {
      points.add(graph.getAbsoluteSourcePoint(chain[0]));
      for (int k = 1; k < chain.length; k++) {
        points.add(graph.getCenter(chain[k].source()));
      }
      points.add(graph.getAbsoluteTargetPoint(chain[chain.length - 1]));
    } else {
      points.add(graph.getAbsoluteSourcePoint(e));
      points.add(graph.getAbsoluteTargetPoint(e));
    }
    if (this.orthogonal && layerIds.getInt(e.source()) != layerIds.getInt(e.target())) {
      points = orthogonal(points, channels, layerIds.getInt(e.source()));
    }
    return points;
  }

  /**
   * Puts the ends whose record has a port constraint on the constrained side, spread evenly over
   * it with the other constrained ends there.
   */
  private static void placeConstrainedEnds(AbstractGraphLayout graph, LayoutDataStore data, EdgeGroup edges) {
    Map sides = new HashMap();
    for (EdgeCursor ec = edges.edgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      for (int end = 0; end < 2; end++) {
        FixableFlag constraint = end == 0 ? data.getEdgeData(e).getSourceFlag() : data.getEdgeData(e).getTargetFlag();
        if (constraint != null && !constraint.isAny()) {
          List key = new ArrayList();
          key.add(end == 0 ? e.source() : e.target());
          key.add(Byte.valueOf(constraint.getSide()));
          List ends = (List) sides.get(key);
          if (ends == null) {
            ends = new ArrayList();
            sides.put(key, ends);
          }
          ends.add(e);
        }
      }
    }
    for (Object key : sides.keySet()) {
      Node2 node = (Node2) ((List) key).get(0);
      byte side = ((Byte) ((List) key).get(1)).byteValue();
      spreadEnds(graph, node, side, (List) sides.get(key));
    }
  }

  /**
   * Puts the ends the edges have at the node on the side, spread evenly over it in list order.
   */
  private static void spreadEnds(AbstractGraphLayout graph, Node2 node, byte side, List edges) {
    for (int i = 0; i < edges.size(); i++) {
      Edge e = (Edge) edges.get(i);
      Point2D2 point = sidePoint(graph, node, side, (i + 1.0) / (edges.size() + 1));
      if (e.source() == node) {
        graph.setAbsoluteSourcePoint(e, point);
      }
      if (e.target() == node) {
        graph.setAbsoluteTargetPoint(e, point);
      }
    }
  }

  /**
   * The point at the given fraction along a side of the node, left to right or top to bottom.
   */
  private static Point2D2 sidePoint(AbstractGraphLayout graph, Node2 node, byte side, double along) {
    NodeLayout box = graph.getNodeLayout(node);
    switch (side) {
      case 1:
        return new Point2D2(box.getX() + along * box.getWidth(), box.getY());
      case 2:
        return new Point2D2(box.getX() + along * box.getWidth(), box.getY() + box.getHeight());
      case 4:
        return new Point2D2(box.getX() + box.getWidth(), box.getY() + along * box.getHeight());
      default:
        return new Point2D2(box.getX(), box.getY() + along * box.getHeight());
    }
  }

  /**
   * Puts the ends of the same-layer edges on the top of their nodes for edges that run above the
   * layer and on the bottom otherwise, spread over the side in the order of the far ends.
   */
  private static void placeSameLayerEnds(AbstractGraphLayout graph, LayoutDataStore data, NodeCollection[] layers) {
    for (int l = 0; l < layers.length; l++) {
      for (NodeCursor nc = layers[l].nodeCursor(); nc.ok(); nc.next()) {
        Node2 node = nc.node();
        NodeData record = data.getNodeData(node);
        for (int upper = 0; upper < 2; upper++) {
          List ends = new ArrayList();
          for (PointCursor cell = record.firstSameLayerEdge(); cell != null; cell = cell.next()) {
            Edge e = (Edge) cell.current();
            FixableFlag constraint = e.source() == node ? data.getEdgeData(e).getSourceFlag() : data.getEdgeData(e).getTargetFlag();
            if (data.getEdgeData(e).isMirrored() == (upper == 1) && (constraint == null || constraint.isAny())) {
              ends.add(e);
            }
          }
          sortByFarEnd(graph, node, ends);
          spreadEnds(graph, node, upper == 1 ? (byte) 1 : (byte) 2, ends);
        }
      }
    }
  }

  /**
   * Gives a same-layer edge whose end lies on a left or right side a bend halfway between its
   * ends at the height of that end, where its route turns away from the side.
   */
  private static void leadOutOfSides(AbstractGraphLayout graph, LayoutDataStore data, Edge e) {
    FixableFlag source = data.getEdgeData(e).getSourceFlag();
    FixableFlag target = data.getEdgeData(e).getTargetFlag();
    Point2D2 start = graph.getAbsoluteSourcePoint(e);
    Point2D2 end = graph.getAbsoluteTargetPoint(e);
    double middle = (start.getX() + end.getX()) / 2;
    graph.getEdgeLayout(e).clearBends();
    if (source != null && (source.isLeft() || source.isRight())) {
      graph.getEdgeLayout(e).addCoordinates(middle, start.getY());
    }
    if (target != null && (target.isLeft() || target.isRight())) {
      graph.getEdgeLayout(e).addCoordinates(middle, end.getY());
    }
  }

  /**
   * Takes out the bends that repeat the point before them.
   */
  private static void dropRepeatedBends(AbstractGraphLayout graph, Edge e) {
    List points = new ArrayList();
    Point2D2[] path = graph.getEdgePathWithEnds(e).toArray();
    for (int i = 0; i < path.length; i++) {
      if (points.isEmpty() || !path[i].equals(points.get(points.size() - 1)) || i == path.length - 1) {
        points.add(path[i]);
      }
    }
    if (points.size() > 2 && points.get(points.size() - 1).equals(points.get(points.size() - 2))) {
      points.remove(points.size() - 2);
    }
    graph.setEdgePath(e, new PointList(points));
  }

  private static void sortByFarEnd(final AbstractGraphLayout graph, final Node2 node, List ends) {
    Collections.sort(ends, (a, b) -> Double.compare(graph.getCenterX(((Edge) a).opposite(node)),
        graph.getCenterX(((Edge) b).opposite(node))));
  }

  /**
   * Moves the nodes onto the grid: each layer down until its top lies on a grid line, each node
   * of it up to the grid line at or above its own top, and each node, those of all layers from
   * left to right, right until its left side lies on one; the layers below and the nodes to the
   * right, in every layer, move along, so that no gap between two nodes, nor between a node and
   * the box of a group, shrinks.
   */
  private static void snapToGrid(AbstractGraphLayout graph, NodeCollection[] layers, GridSupport grid) {
    double shift = 0;
    List nodes = new ArrayList();
    for (int l = 0; l < layers.length; l++) {
      double top = Double.MAX_VALUE;
      for (NodeCursor nc = layers[l].nodeCursor(); nc.ok(); nc.next()) {
        top = Math.min(top, graph.getY(nc.node()) + shift);
      }
      if (top == Double.MAX_VALUE) {
        continue;
      }
      double gridTop = grid.ceilToGrid(top);
      for (NodeCursor nc = layers[l].nodeCursor(); nc.ok(); nc.next()) {
        Node2 node = nc.node();
        graph.setLocationXY(node, graph.getX(node), gridTop + grid.floorToGrid(graph.getY(node) + shift - top));
        nodes.add(node);
      }
      shift += gridTop - top;
    }
    Collections.sort(nodes, new Comparator() {
      public int compare(Object a, Object b) {
        return Double.compare(graph.getX((Node2) a), graph.getX((Node2) b));
      }
    });
    double moved = 0;
    for (int i = 0; i < nodes.size(); i++) {
      Node2 node = (Node2) nodes.get(i);
      double x = grid.ceilToGrid(graph.getX(node) + moved);
      moved = x - graph.getX(node);
      graph.setLocationXY(node, x, graph.getY(node));
    }
  }

  /**
   * True for an edge whose path starts above the center of its source or ends below the center
   * of its target, so that it must loop round the layers between.
   */
  private static boolean isLoop(AbstractGraphLayout graph, Edge e, List points) {
    return ((Point2D2) points.get(0)).getY() < graph.getCenterY(e.source())
        || ((Point2D2) points.get(points.size() - 1)).getY() > graph.getCenterY(e.target());
  }

  /**
   * Leads the edge from its source up or down into the channel beside its source layer, right to
   * x, along to the channel beside its target layer and over to its target end.
   */
  private static List loop(AbstractGraphLayout graph, Edge e, List points, double[] channels,
      IntMap layerIds, double x) {
    Point2D2 start = (Point2D2) points.get(0);
    Point2D2 end = (Point2D2) points.get(points.size() - 1);
    int from = layerIds.getInt(e.source());
    int to = layerIds.getInt(e.target());
    double startChannel = start.getY() < graph.getCenterY(e.source()) ? channels[from] : channels[from + 1];
    double endChannel = end.getY() > graph.getCenterY(e.target()) ? channels[to + 1] : channels[to];
    List result = new ArrayList();
    result.add(start);
    result.add(new Point2D2(start.getX(), startChannel));
    result.add(new Point2D2(x, startChannel));
    result.add(new Point2D2(x, endChannel));
    result.add(new Point2D2(end.getX(), endChannel));
    result.add(end);
    return result;
  }

  /**
   * Half a node distance right of the rightmost node.
   */
  private double rightOf(AbstractGraphLayout graph, NodeCollection[] layers) {
    double right = -Double.MAX_VALUE;
    for (int l = 0; l < layers.length; l++) {
      for (NodeCursor nc = layers[l].nodeCursor(); nc.ok(); nc.next()) {
        right = Math.max(right, graph.getX(nc.node()) + graph.getWidth(nc.node()));
      }
    }
    return right + this.nodeDistance / 2;
  }

  /**
   * Sizes each group node round the boxes of its members, with half a node distance of room, the
   * innermost groups first.
   */
  private void fitGroups(AbstractGraphLayout graph, Guide grouping, NodeCollection groups) {
    List order = new ArrayList(groups);
    Collections.sort(order, (a, b) -> depth(grouping, (Node2) b) - depth(grouping, (Node2) a));
    double room = this.nodeDistance / 2;
    for (int i = 0; i < order.size(); i++) {
      Node2 group = (Node2) order.get(i);
      NodeCollection members = grouping.getChildren(group);
      if (members.isEmpty()) {
        continue;
      }
      Rectangle2D box = BusRouteGeometry.getBounds(graph, members.nodeCursor());
      graph.setLocationXY(group, box.getX() - room, box.getY() - room);
      graph.setSize(group, box.getWidth() + 2 * room, box.getHeight() + 2 * room);
    }
  }

  private static int depth(Guide grouping, Node2 node) {
    int depth = 0;
    for (Node2 parent = grouping.getParent(node); parent != null; parent = grouping.getParent(parent)) {
      depth++;
    }
    return depth;
  }

  /**
   * Returns per layer the y of the middle of the space above it, and last the y half a layer
   * distance below the last layer. Above the first layer, and next to an empty layer, which no
   * edge crosses, it is half a layer distance from the nodes.
   */
  private double[] channels(AbstractGraphLayout graph, NodeCollection[] layers) {
    double[] top = new double[layers.length];
    double[] bottom = new double[layers.length];
    for (int l = 0; l < layers.length; l++) {
      top[l] = Double.MAX_VALUE;
      bottom[l] = -Double.MAX_VALUE;
      for (NodeCursor nc = layers[l].nodeCursor(); nc.ok(); nc.next()) {
        NodeLayout box = graph.getNodeLayout(nc.node());
        top[l] = Math.min(top[l], box.getTop());
        bottom[l] = Math.max(bottom[l], box.getTop() + box.getHeight());
      }
    }
    double[] channels = new double[layers.length + 1];
    for (int l = 0; l <= layers.length; l++) {
      if (l == layers.length || l > 0 && layers[l].isEmpty()) {
        channels[l] = bottom[l - 1] + this.layerDistance / 2;
      } else {
        channels[l] = l == 0 || layers[l - 1].isEmpty() ? top[l] - this.layerDistance / 2
            : (bottom[l - 1] + top[l]) / 2;
      }
    }
    return channels;
  }

  /**
   * Turns a downward path whose points lie one per layer, from the given layer on, into vertical
   * segments joined by horizontal ones in the middle of the space between the layers.
   */
  private static List orthogonal(List points, double[] channels, int firstLayer) {
    List result = new ArrayList();
    result.add(points.get(0));
    for (int k = 1; k < points.size(); k++) {
      Point2D2 previous = (Point2D2) points.get(k - 1);
      Point2D2 next = (Point2D2) points.get(k);
      if (previous.getX() != next.getX()) {
        double y = channels[firstLayer + k];
        result.add(new Point2D2(previous.getX(), y));
        result.add(new Point2D2(next.getX(), y));
      }
    }
    result.add(points.get(points.size() - 1));
    return result;
  }

  /**
   * Routes the self-loops of each node round its top right corner: from the top side up, across
   * the corner and down to the right side. The ports on both sides of the corner give the loops'
   * offsets from the corner and their distances from the node, one further out per loop.
   */
  private void routeSelfLoops(AbstractGraphLayout graph, EdgeGroup loops) {
    HashMap rings = new HashMap();
    for (EdgeCursor ec = loops.edgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      Node2 node = e.source();
      PortRing ring = (PortRing) rings.get(node);
      NodeLayout box = graph.getNodeLayout(node);
      SpacingModel top;
      if (ring == null) {
        ring = new PortRing(box);
        rings.put(node, ring);
        // the offsets stay within half the shorter side, the distances grow by half a node distance
        top = ring.lastPort(0);
        double step = Math.min(box.getWidth(), box.getHeight()) / (2 * (node.outDegree() + 1));
        top.setStep(step);
        top.setBaseOffset(step);
        top.setUniform(this.nodeDistance / 2);
      } else {
        top = ring.lastPort(0);
      }
      SpacingModel right = ring.firstPort(1);
      double along = top.advance();
      double distance = top.nextPosition();
      List points = new ArrayList();
      points.add(top.offsetPoint(along, 0));
      points.add(top.offsetPoint(along, distance));
      points.add(right.offsetPoint(-distance, distance));
      points.add(right.offsetPoint(along, distance));
      points.add(right.offsetPoint(along, 0));
      graph.setEdgePath(e, new PointList(points));
    }
  }
}
