package app.route.connector;

import app.geom.PathSegment;
import app.graph.Edge;
import app.graph.NodeMap;
import app.graph.layout.AbstractBundler;

/**
 * The settings of a {@link RouterState} that its parts read.
 */
public class RouteOptions {
  /**
   * Key of the graph property that maps an edge to the list of its highlighted style segments.
   */
  static final Object HIGHLIGHT_KEY = "app.route.connector.RouteOptions.HIGHLIGHT_KEY";
  /**
   * Key of the graph property that maps an edge to the list of its shifted style segments.
   */
  static final Object SHIFT_MAP_KEY = "app.route.connector.RouteOptions.SHIFT_MAP_KEY";

  /**
   * Whether the labels of split edges are handed to their pieces by route style.
   */
  boolean labelAware;

  private double spacing;
  private boolean nodeLabels;
  private boolean ignoreContainedLabels;
  private boolean integratedEdgeLabels;
  private NodeMap routeInfos;
  private boolean edgeLabels;
  private ObstacleSet obstacles;
  private LayoutSink sink;
  private BendContext grid;

  /**
   * The distance routes keep from the nodes they pass.
   */
  public double spacing() {
    return spacing;
  }

  public void setSpacing(double spacing) {
    this.spacing = spacing;
  }

  /**
   * Whether routes avoid the node labels.
   */
  public boolean considersNodeLabels() {
    return nodeLabels;
  }

  public void setConsiderNodeLabels(boolean nodeLabels) {
    this.nodeLabels = nodeLabels;
  }

  /**
   * Whether node labels that lie inside their node reserve no space of their own.
   */
  public boolean ignoresContainedLabels() {
    return ignoreContainedLabels;
  }

  public void setIgnoreContainedLabels(boolean ignoreContainedLabels) {
    this.ignoreContainedLabels = ignoreContainedLabels;
  }

  /**
   * Whether the labels of routed edges are placed along their new paths, where the later routes
   * avoid them.
   */
  public boolean isEdgeLabelingIntegrated() {
    return integratedEdgeLabels;
  }

  public void setEdgeLabelingIntegrated(boolean integratedEdgeLabels) {
    this.integratedEdgeLabels = integratedEdgeLabels;
  }

  /**
   * Whether label boxes avoid the labels of the edges that keep their paths.
   */
  public boolean considersEdgeLabels() {
    return edgeLabels;
  }

  public void setConsiderEdgeLabels(boolean edgeLabels) {
    this.edgeLabels = edgeLabels;
  }

  /**
   * The distance label boxes keep from obstacles: the spacing.
   */
  double getPlacementSpacing() {
    return spacing();
  }

  /**
   * The obstacles, the sink and the grid of the run in progress.
   */
  ObstacleSet getObstacles() {
    return obstacles;
  }

  LayoutSink getLayoutSink() {
    return sink;
  }

  BendContext getBendContext() {
    return grid;
  }

  void setRun(ObstacleSet obstacles, LayoutSink sink, BendContext grid) {
    this.obstacles = obstacles;
    this.sink = sink;
    this.grid = grid;
  }

  /**
   * Whether the labels of an edge whose segments are partly rerouted move onto its pieces.
   */
  boolean hasBlocks() {
    return integratedEdgeLabels;
  }

  /**
   * Whether the route records of split edges carry the sides of their segments.
   */
  boolean hasRouteStyles() {
    return labelAware;
  }

  /**
   * The route record of the edge from the provider under {@link RouterState#ROUTE_INFO_KEY}, or
   * null.
   */
  AbstractBundler getRouteInfo(Edge e) {
    return routeInfos == null ? null : (AbstractBundler) routeInfos.get(e);
  }

  void setRouteInfos(NodeMap routeInfos) {
    this.routeInfos = routeInfos;
  }

  static boolean isHorizontal(PathSegment segment) {
    return segment.isHorizontal();
  }

  static boolean isVertical(PathSegment segment) {
    return segment.isVertical();
  }
}
