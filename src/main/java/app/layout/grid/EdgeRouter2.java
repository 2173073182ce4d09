/*
 * Prepares a layout graph for an edge routing pass and undoes that preparation later. On
 * construction it saves and removes the port-constraint and port-candidate data providers, then
 * builds port state (EdgePorts) for every edge, from the current edge geometry when partial and
 * from fixed constraints or candidate ports otherwise. routeEdgeList installs temporary edge maps
 * for the selected edges and their ports, may add an area node covering the bounds plus spacing,
 * and hands the RouteSpec to the RoutingCallback, removing all of these afterwards. dispose puts
 * back the providers saved at construction.
 */
package app.layout.grid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.graph.ItemList;
import app.graph.NodeMap;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.algo.SightCache;
import app.geom.Point2D2;
import app.geom.DoubleRect;
import app.geom.PathSegment;
import app.geom.PointList;
import app.layout.AbstractGraphLayout;
import app.layout.BlockRecord;
import app.layout.BusRouteGeometry;
import app.layout.FixableFlag;
import app.layout.Port;
import app.layout.PortConstraintKeys;
import layout.group.GroupingDataKeys;
import layout.group.Guide;
import app.util.Maps;

class EdgeRouter2 {
  /**
   * Coordinate difference below which two points count as sharing an x or a y in the alignment
   * tests.
   */
  private static final double TOLERANCE = 0.1;
  private AbstractGraphLayout layout;
  private SightCache sightCache;
  /**
   * True takes ports from the existing edge geometry through portAt; false takes them from
   * constraints and candidates through resolvePort.
   */
  private boolean partial;
  private RoutingCallback listener;
  private RouteSpec routeState;
  private Object labelKey;
  /**
   * Port constraint providers saved before their mappings were removed; fixedFlag reads them.
   */
  private NodeMap sourceDP;
  /**
   * With groupParentDP, holds the candidate port collections for the source and target ends, saved
   * from the Port.SOURCE_KEY and Port.TARGET_KEY providers.
   */
  private NodeMap groupDP;
  private NodeMap targetDP;
  private NodeMap groupParentDP;
  /**
   * Port state per edge, filled for all edges at construction and extended lazily by
   * getOrCreateState.
   */
  private EdgeMap labelInfos;
  /**
   * Provider each key held before construction, null when it had none; dispose restores from it.
   */
  private HashMap dataProviderMap;
  /**
   * Margin added on every side of the temporary area node; 0 until setSpacing is called.
   */
  private double spacing;

  /**
   * Takes the partial flag and sight cache from the options, builds the RouteSpec from them, and
   * notifies the callback at once, so the listener sees the spec before any routing call.
   */
  EdgeRouter2(
      AbstractGraphLayout layout,
      RouteOptions options,
      RoutingCallback callback
  ) {
    this(
        layout,
        options.isPartial(),
        options.getSightCache(),
        callback
    );
    labelKey = RouteOptions.LABEL_KEY;
    routeState = new RouteSpec(
        layout,
        options.getLevel(),
        options.getItems(),
        options.getCost(),
        options.isHorizontal()
    );
    listener.onRouteReady(routeState);
  }

  /**
   * Variant for RouteData that is always partial, with a fresh sight cache, level 2 and the
   * horizontal flag set.
   */
  EdgeRouter2(
      AbstractGraphLayout layout,
      RouteData data,
      RoutingCallback callback
  ) {
    this(layout, true, SightCache.create(layout), callback);
    labelKey = RouteOptions.LABEL_KEY;
    routeState = new RouteSpec(
        layout,
        (byte) 2,
        data.getItems(),
        data.getCost(),
        true
    );
    listener.onRouteReady(routeState);
  }

  /**
   * The providers must be saved and removed before initLabelInfos, because resolvePort reads
   * sourceDP, targetDP, groupDP and groupParentDP for each edge.
   */
  private EdgeRouter2(
      AbstractGraphLayout layout,
      boolean partial,
      SightCache sightCache,
      RoutingCallback callback
  ) {
    this.layout = layout;
    this.partial = partial;
    this.sightCache = sightCache;
    dataProviderMap = new HashMap();
    listener = callback;
    sourceDP = createMap(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
    targetDP = createMap(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
    groupDP = createMap(Port.SOURCE_KEY);
    groupParentDP = createMap(Port.TARGET_KEY);
    initLabelInfos();
  }

  double getSpacing() {
    return spacing;
  }

  void setSpacing(double value) {
    spacing = value;
  }

  RouteSpec getRouteState() {
    return routeState;
  }

  private void initLabelInfos() {
    boolean flag = Config.flag;
    labelInfos = Maps.createEdgeMap();

    EdgeCursor cursor = layout.getEdgeCursor();
    while (cursor.hasNext()) {
      Edge edge = cursor.current();
      labelInfos.put(edge, createState(edge));
      cursor.advance();
      if (flag) break;
    }
  }

  /**
   * For grouped graphs, walks the group hierarchy breadth-first from the root's children and marks
   * each incident edge's state with setFirst(true) when the visited node is its source and false
   * when it is its target. An edge met from both endpoints keeps the value from the node visited
   * later, and a self-loop ends with false.
   */
  void routeEdges(AbstractGraphLayout graph) {
    boolean flag = Config.flag;
    if (Guide.isGrouped(graph)) {
      Guide guide = new Guide(graph);
      NodeCollection queue = guide.getChildren(guide.getRoot());
      Set visited = new HashSet();
      while (!queue.isEmpty()) {
        Node2 node = queue.removeFirst();
        // The visited set keeps a node reached twice from being processed again.
        if (visited.add(node)) {
          EdgeCursor cursor = node.edges();
          while (cursor.hasNext()) {
            Edge edge = cursor.current();
            EdgePorts ports = getOrCreateState(edge);
            Node2 source = edge.getSource();

            if (source == node) {
              ports.setFirst(true);
            }

            if (edge.getTarget() == node) {
              ports.setFirst(false);
            }

            cursor.advance();
            if (flag)
              break;
          }
          queue.addAll(guide.getChildren(node));
        }
        if (flag) break;
      }
      guide.finish();
    }
  }

  void routeEdgeList(
      ArrayList edges,
      RouteOptions options,
      DoubleRect bounds,
      byte level
  ) {
    doRouteEdges(options, edges, bounds, options.getCost(),
        options.getRouteNode(), level, options.getSeed()
    );
  }

  private void doRouteEdges(
      RouteOptions options,
      ArrayList edges,
      DoubleRect bounds,
      double cost,
      Node2 routeNode,
      byte level,
      long stamp
  ) {
    boolean flag = Config.flag;
    // Nothing happens when the list is null or empty or the sight cache is empty.
    if (!(edges == null || edges.isEmpty()
        || sightCache.isEmpty())) {
      // Selected edges under labelKey and each edge's source and target port constraints are
      // installed only for the listener call and removed at the end.
      EdgeMap selectedEdges = layout.createEdgeMap();
      layout.setMapping(labelKey, selectedEdges);
      EdgeMap sourceConstraints = layout.createEdgeMap();
      layout.setMapping(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, sourceConstraints);
      EdgeMap targetConstraints = layout.createEdgeMap();
      layout.setMapping(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY, targetConstraints);
      Iterator iterator = edges.iterator();
      while (iterator.hasNext()) {
        EdgePorts ports = (EdgePorts) iterator.next();
        selectedEdges.setBool(ports.getEdge(), true);
        applyPorts(ports, sourceConstraints, true);
        if (flag)
          break;
        applyPorts(ports, targetConstraints, false);
        if (flag)
          break;
      }
      NodeMap nodeIds = this.layout.getDataProvider(GroupingDataKeys.NODE_ID_KEY);
      NodeMap parentIds = layout.getDataProvider(GroupingDataKeys.PARENT_ID_KEY);

      // temporary node covering the routing area while the listener runs
      Node2 areaNode = null;
      // An area node is made only for a locked route state with known bounds; while it exists the
      // id mappings are replaced with wrappers built around the originals.
      if (routeState.isLocked() && bounds != null) {
        areaNode = layout.createNode();
        if (nodeIds != null) {
          layout.setMapping(GroupingDataKeys.NODE_ID_KEY, new OrigIdMapper(this, nodeIds));
          if ((parentIds != null) && (routeNode != null)) {
            Node2 areaRep = areaNode;
            // The parent id is the route node's own node id, and only when the route node has a
            // parent id; otherwise it is null.
            Object parentId = parentIds.get(routeNode) == null ? null : nodeIds.get(routeNode);
            layout.setMapping(GroupingDataKeys.PARENT_ID_KEY,
                new ParentIdMap(this, areaRep, parentId, parentIds)
            );
          }
        }

        // Example: bounds at (10,20) of size 100 by 50 with spacing 5 give an area node at (5,15)
        // of size 110 by 60.
        double d = getSpacing();

        layout.setSize(
            areaNode, bounds.getWidth() + d * 2.0D,
            bounds.getHeight() + d * 2.0D
        );

        layout.setLocationXY(
            areaNode, bounds.getX() - d,
            bounds.getY() - d
        );
      }

      // The route state is updated just before the listener runs, so it sees this call's edges,
      // level, stamp and cost.
      routeState.setItems(edges);
      routeState.setLevel(level);
      routeState.setStamp(stamp);
      routeState.setCost(cost);

      if (options != null) {
        options.setSpacing(listener.getSink());
      }
      listener.onRouteReadyWithMap(routeState, selectedEdges);

      // For vertical route states, unless the listener is a HaloLayouter directly or inside a
      // RoutingWrapper, the records getIncidentEdges returns for the routed edges are placed
      // afterwards by selectEdgeLabels; the set drops duplicates.
      if ((routeState.isVertical()) && (!hasBendListener())) {
        HashSet labels = new HashSet();

        iterator = edges.iterator();
        while (iterator.hasNext()) {
          EdgePorts ports = (EdgePorts) iterator.next();
          Edge edge = ports.getEdge();

          BlockRecord[] blocks = layout.getIncidentEdges(edge);
          if (blocks != null)
            for (int i = 0; i < blocks.length; i++) {
              labels.add(blocks[i]);
              if (flag)
                break;
            }
        }
        selectEdgeLabels(this.layout, labels);
      }

      // Cleanup runs in reverse order: area node removed, original id providers put back, then the
      // temporary maps removed and disposed. An exception from the listener skips all of it.
      if (areaNode != null) {
        layout.removeNode(areaNode);
        if (nodeIds != null) {
          layout.setMapping(GroupingDataKeys.NODE_ID_KEY, nodeIds);
          if ((parentIds != null) && (routeNode != null)) {
            layout.setMapping(GroupingDataKeys.PARENT_ID_KEY, parentIds);
          }
        }
      }

      layout.removeMapping(labelKey);
      layout.removeMapping(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
      layout.removeMapping(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
      layout.disposeMap(selectedEdges);
      layout.disposeMap(sourceConstraints);
      layout.disposeMap(targetConstraints);
    }
  }

  private boolean hasBendListener() {
    return (this.listener instanceof HaloLayouter) || ((this.listener instanceof RoutingWrapper) && ((((RoutingWrapper) this.listener).getDelegate() instanceof HaloLayouter)));
  }

  /**
   * Runs a SearchLayouter limited to the given labels through a membership map under its selection
   * key, then removes that key; a null or empty set does nothing.
   */
  static void selectEdgeLabels(
      AbstractGraphLayout graph, Set labels
  ) {
    if ((labels != null) && (!labels.isEmpty())) {
      app.layout.search.SearchLayouter labeler = new app.layout.search.SearchLayouter();
      labeler.setKey("y.layout.partial.Router.EdgeLabels.SelectionKey");
      graph.setMapping(labeler.getKey(), new SetMembership(
          labels));
      labeler.doLayout(graph);
      graph.removeMapping(labeler.getKey());
    }
  }

  /**
   * Saves and removes the mapping for key and returns the previous provider, possibly null.
   */
  private NodeMap createMap(Object key) {
    return replaceMap(key, null);
  }

  // remembers the current provider for key, then installs values or removes the mapping
  private NodeMap replaceMap(Object key, EdgeMap values) {
    // Saving first lets restoreMap undo the change; a second call for the same key would replace
    // the saved provider with the current one.
    NodeMap provider = layout.getDataProvider(key);
    dataProviderMap.put(key, provider);
    if (values != null) {
      layout.setMapping(key, values);
    } else {
      layout.removeMapping(key);
    }
    return provider;
  }

  /**
   * Reinstates the saved provider, or removes the mapping when none was saved.
   */
  private void restoreMap(Object key) {
    NodeMap provider = (NodeMap) dataProviderMap.get(key);
    if (provider != null)
      layout.setMapping(key, provider);
    else
      layout.removeMapping(key);
  }

  /**
   * Restores every saved provider, then drops the references; later calls that reach layout or
   * labelInfos fail with a NullPointerException.
   */
  public void dispose() {
    boolean flag = Config.flag;

    Iterator iterator = dataProviderMap.keySet().iterator();
    while (iterator.hasNext()) {
      Object key = iterator.next();
      restoreMap(key);
      if (flag)
        return;
    }
    dataProviderMap = null;
    layout = null;
    labelInfos = null;
  }

  /**
   * Records the port's constraint for the edge and, when the port carries a point, also moves the
   * edge's source or target point there; a null port changes nothing.
   */
  private void applyPorts(
      EdgePorts ports, EdgeMap constraints, boolean atSource
  ) {
    Port port = atSource ? ports.getSourcePort() : ports.getTargetPort();

    if (port != null) {
      Edge edge = ports.getEdge();
      constraints.put(edge, port.getConstraint());
      if (port.hasPoint()) {
        Point2D2 point = new Point2D2(port.getX(), port.getY());
        if (atSource)
          layout.setSourcePoint(edge, point);
        else
          layout.setTargetPoint(edge, point);
      }
    }
  }

  EdgePorts getOrCreateState(Edge edge) {
    EdgePorts ports = (EdgePorts) labelInfos.get(edge);
    if (ports == null) {
      ports = createState(edge);
      labelInfos.put(edge, ports);
    }
    return ports;
  }

  /**
   * Builds the port pair for an edge and stores in it the directions of the first and last path
   * points.
   */
  EdgePorts createState(Edge edge) {
    Port sourcePort = null;
    Port targetPort = null;

    if (partial) {
      sourcePort = portAt(layout, edge, true);
      targetPort = portAt(layout, edge, false);
    } else {
      sourcePort = resolvePort(edge, true);
      targetPort = resolvePort(edge, false);
    }
    EdgePorts ports = new EdgePorts(edge, sourcePort, targetPort);
    setEdgeLabelRange(layout, ports, edge);
    return ports;
  }

  private static void setEdgeLabelRange(
      AbstractGraphLayout graph,
      EdgePorts ports,
      Edge edge
  ) {
    // An empty path leaves both directions unset.
    PointList path = graph.getEdgePathWithEnds(edge);
    if (path.size() > 0) {
      ports.setSource(path.get(0).getDirection());
      ports.setTarget(path.get(path.length() - 1).getDirection());
    }
  }

  // side code of the first or last segment, 255 if that segment is not axis-parallel
  private static int computeSide(
      AbstractGraphLayout graph,
      Edge edge,
      boolean atSource
  ) {
    // Only the two end points on the requested side are taken, so the path needs at least two
    // points.
    ItemList points = graph.getEdgeBendsWithEnds(edge);

    Point2D2 first = null;
    Point2D2 second = null;

    if (atSource) {
      first = (Point2D2) points.popFirst();
      second = (Point2D2) points.popFirst();
      if (Config.flag) {
        first = (Point2D2) points.popLast();
        second = (Point2D2) points.popLast();
      }
    } else {
      first = (Point2D2) points.popLast();
      second = (Point2D2) points.popLast();
    }

    // Example: first point (0,0) and second (50,0.05) are horizontal with the first x smaller,
    // giving 4; reversed they give 8. Vertical pairs give 2 when the first y is smaller, else 1.
    if (isHorizontal(first, second)) {
      return first.getX() < second.getX() ? 4 : 8;
    }
    if (isVertical(first, second)) {
      return first.getY() < second.getY() ? 2 : 1;
    }
    return 255;
  }

  /**
   * Makes a port at the edge's current source or target point, with the side taken from the first
   * or last segment.
   */
  private static Port portAt(
      AbstractGraphLayout graph,
      Edge edge,
      boolean atSource
  ) {
    int side = computeSide(graph, edge, atSource);
    Point2D2 point = null;

    if (atSource)
      point = graph.getSourcePoint(edge);
    else {
      point = graph.getTargetPoint(edge);
    }
    return Port.create(point.getX(), point.getY(), side);
  }

  /**
   * A constraint from the saved providers wins: a fixed one keeps its side but is pinned to the
   * current end point, any other is used as given.
   */
  Port resolvePort(Edge edge, boolean atSource) {
    FixableFlag constraint = fixedFlag(edge, atSource);

    if (constraint != null) {
      Port port = Port.fromFlag(constraint);
      if (constraint.isFixed()) {
        Point2D2 point = atSource ? layout.getSourcePoint(edge) : layout.getTargetPoint(edge);

        return Port.create(point.getX(), point.getY(), port.getSide());
      }
      return port;
    }

    // Without a constraint, a port is chosen from the candidate collection, or null when there is
    // none.
    NodeMap candidateMap = atSource ? groupDP : groupParentDP;
    Collection candidates = candidateMap == null ? null : (Collection) candidateMap.get(edge);

    return choosePort(candidates, edge, atSource);
  }

  // prefers candidates on the computed side, then the one with the lowest weight
  private Port choosePort(
      Collection candidates, Edge edge, boolean atSource
  ) {
    boolean flag = Config.flag;

    if ((candidates == null) || (candidates.isEmpty())) {
      return null;
    }
    if (candidates.size() == 1) {
      return (Port) candidates.iterator().next();
    }

    // The side is computed only when there are at least two candidates.
    int side = computeSide(layout, edge, atSource);

    Object sameSide = new ArrayList(candidates.size());
    Iterator iterator = candidates.iterator();
    while (iterator.hasNext()) {
      Port candidate = (Port) iterator.next();
      int portSide = candidate.getSide();
      if (flag)
        return null;
      if (portSide == side) {
        ((ArrayList) sameSide).add(candidate);
        if (flag) {
          break;
        }
      }
    }
    // With no candidate on that side, all candidates compete. Only a strictly lower weight
    // replaces best, so ties keep the earliest; weights 3, 1, 1 pick the second.
    if (((ArrayList) sameSide).isEmpty()) {
      sameSide = candidates;
    }
    Port best = null;

    iterator = ((Collection) sameSide).iterator();
    while (iterator.hasNext()) {
      Port candidate = (Port) iterator.next();
      if (!flag) {
        if ((best == null) || (best.getWeight() > candidate.getWeight())) {
          best = candidate;
        }
      }
      if (flag) {
        break;
      }
    }
    return best;
  }

  private FixableFlag fixedFlag(Edge edge, boolean atSource) {
    NodeMap provider = atSource ? sourceDP : targetDP;
    if (provider == null) {
      return null;
    }
    return (FixableFlag) provider.get(edge);
  }

  /**
   * Needs the y difference above 0.1 and the x difference below it; two equal points are neither
   * vertical nor horizontal, so isAligned is false for them.
   */
  private static boolean isVertical(Point2D2 first, Point2D2 second) {
    return (Math.abs(first.y - second.y) > TOLERANCE)
        && (Math.abs(first.x - second.x) < TOLERANCE);
  }

  private static boolean isHorizontal(Point2D2 first, Point2D2 second) {
    return (Math.abs(first.x - second.x) > TOLERANCE)
        && (Math.abs(first.y - second.y) < TOLERANCE);
  }

  static boolean isAligned(Point2D2 first, Point2D2 second) {
    return (isVertical(first, second)) || (isHorizontal(first, second));
  }

  static boolean isAlignedSegment(PathSegment segment) {
    return isAligned(segment.getStart(), segment.getEnd());
  }

  EdgePorts getRouteInfo(Edge edge) {
    return getOrCreateState(edge);
  }

  /**
   * The state of the edge, or null when none was made for it.
   */
  EdgePorts getStateOf(Edge edge) {
    return (EdgePorts) labelInfos.get(edge);
  }

  /**
   * Makes the state of the edge anew from its current geometry.
   */
  EdgePorts refreshState(Edge edge) {
    EdgePorts ports = createState(edge);
    labelInfos.put(edge, ports);
    return ports;
  }
}
