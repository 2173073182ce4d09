/*
 * Holds the shared state of one series-parallel layout run: settings copied from BuildSettings,
 * node and edge maps created on the graph, port-constraint consumers, and a LayoutHelper bound to
 * this context. The constructor also registers a FallbackMap over this context under the edge
 * layout descriptor key. It keeps the provider that was there before in edgeLayoutMap and collects
 * descriptors from setEdgeInfo in edgeLayoutTable. Lookups such as getNodeLayout, getComparator
 * and getEdgeInfo read per-item providers from the graph and fall back to defaults from the
 * settings. dispose must be called when the run ends: it restores or removes the descriptor
 * provider and frees the maps created here.
 */
package app.layout3;

import java.util.Comparator;

import app.layout.AbstractGraphLayout;
import app.layout.PostProcessor;
import app.layout.PortConstraintKeys;
import app.util.ConsumerHolder;
import app.util.Maps;

class SeriesParallelContext {
  /**
   * Per-node LabelPlacement cache, filled by setNodeInfo and read first by getNodeInfo; created on
   * the graph and disposed in dispose.
   */
  private final app.graph.IntMap nodeDecomp;
  /**
   * Consumer wrapper for source port constraints; stays null when the graph has no provider under
   * the source port key, so getTopEdgeLayout then returns null.
   */
  private ConsumerHolder topEdgeData;
  private ConsumerHolder bottomEdgeData;
  private final AbstractGraphLayout graph;
  private final app.graph.IntMap edgeRoutes;

  private final app.graph.EdgeMap nodeOrdering;

  private final NodePlacer defaultNodeLayout;

  private final Comparator defaultComparator;

  private final PostProcessor options;

  private final double minimumSpacing;

  /**
   * Created on the graph in the constructor and disposed in dispose; this class only hands it out
   * through getEdgeOrder.
   */
  private final app.graph.EdgeMap edgeOrder;
  private final SpacingInfo defaultEdgeDescriptor;

  private final double nodeGap;

  private final double spacingUnit;

  private final double margin;

  private final boolean useBalance;

  private final double padding;

  private final LayoutHelper helper;

  private final boolean compact;

  private final byte mode;

  private final double extent;

  private final double ratio;

  private final double unit;

  /**
   * The provider registered under the edge layout descriptor key before this context replaced it;
   * null if there was none, in which case dispose removes the key instead of restoring it.
   */
  private final app.graph.NodeMap edgeLayoutMap;
  /**
   * Descriptors written by setEdgeInfo, held apart from the graph's own providers and exposed
   * through getEdgeLayoutTable.
   */
  private final app.graph.EdgeMap edgeLayoutTable;
  /**
   * Set and read only through the package-level accessors below; nothing in this class creates or
   * disposes it.
   */
  private app.graph.NodeMap cachedEdgeMap;

  public SeriesParallelContext(AbstractGraphLayout c,BuildSettings s){
    int active = BuildSettings.active;
    graph = c;
    edgeOrder = c.createEdgeMap();
    nodeDecomp = c.createIntMap();
    edgeRoutes = c.createIntMap();
    nodeOrdering = c.createEdgeMap();
    minimumSpacing = 2.0D;
    options = new PrimaryPostProcessor(null);
    helper = new LayoutHelper(c,this);
    defaultNodeLayout = s.getDefaultNodeLayout();
    defaultComparator = s.getDefaultComparator();
    mode = s.getMode();
    extent = s.getExtent();
    unit = s.getUnit();
    ratio = s.getRatio();
    // A consumer is created only when the graph already provides data under the key, so the layout
    // getters return null otherwise.
    if(c.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY) != null){
      topEdgeData = ConsumerHolder.create(c,PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
      if (active != 0) {
        topEdgeData = null;
      }
    }
    else{
      topEdgeData = null;
    }

    if (c.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY) != null) {
      bottomEdgeData = ConsumerHolder.create(c, PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
      if (active != 0) {
        bottomEdgeData = null;
      }
    }
    else {
      bottomEdgeData = null;
    }

    // The old provider must be read before setDataProvider replaces it, or dispose could not put
    // it back.
    edgeLayoutMap = c.getDataProvider("y.layout.seriesparallel.SeriesParallelLayouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");
    edgeLayoutTable = Maps.createEdgeMap();
    c.setDataProvider("y.layout.seriesparallel.SeriesParallelLayouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY",new FallbackMap(this));

    defaultEdgeDescriptor = s.getDefaultEdgeLayout();
    nodeGap = s.getNodeGap();
    spacingUnit = s.getSpacingUnit();
    margin = s.getMargin();
    padding = s.getPadding();
    compact = s.isCompact();
    useBalance = s.isBalanced();
  }

  public app.graph.Edge toOriginalEdge(app.graph.Edge edge){
    return getHelper().getOriginalEdge(edge);
  }

  /**
   * Starts from the node's rectangle and passes it to an EdgeLabelRouter built from the edge
   * routes and node ordering maps. The left pass runs only in compact mode and the right pass only
   * when the graph has item keys. The result is not cached; callers store it with setNodeInfo.
   */
  public LabelPlacement computeLayout(app.graph.Node2 node){
    AbstractGraphLayout c = getGraph();
    LabelPlacement nodeBounds = new LabelPlacement();

    nodeBounds.setRect(c.getNodeRect(node));
    EdgeLabelRouter splitter = new EdgeLabelRouter(node,c,getEdgeRoutes(),getNodeOrdering());

    if(isCompact()){
      splitter.applyLeft(nodeBounds);
    }

    if(app.layout.ItemKey.hasKeys(c)){
      splitter.applyRight(nodeBounds);
    }
    return nodeBounds;
  }

  /**
   * A cached placement wins. Otherwise the node's DecompositionEntry is looked up: type 0 yields a
   * placement built from the edge from its source to its target, any other type an empty
   * placement. Neither fallback is stored in nodeDecomp.
   */
  public LabelPlacement getNodeInfo(app.graph.Node2 node) {
    LabelPlacement nodeBounds = (LabelPlacement) this.nodeDecomp.get(node);
    if (nodeBounds != null) {
      return nodeBounds;
    }
    app.graph.NodeMap map = node.getGraph().getDataProvider("y.layout.seriesparallel.SeriesParallelGraph.DECOMPOSITION_NODES_DPKEY");
    DecompositionEntry decompositionEntry = (DecompositionEntry)map.get(node);
    if (0 == decompositionEntry.getType()) {
      app.graph.Edge e = decompositionEntry.getSource().edgeTo(decompositionEntry.getTarget());
      return new LabelPlacement(getGraph(), e);
    }

    return new LabelPlacement();
  }

  public void setNodeInfo(app.graph.Node2 node,LabelPlacement info){
    nodeDecomp.put(node,info);
  }

  /**
   * Releases the helper and the consumers, then puts back the descriptor provider seen at
   * construction so the graph no longer refers to this context's FallbackMap. Finally it disposes
   * the four maps created in the constructor.
   */
  public void dispose(){
    helper.dispose();
    if(topEdgeData != null){
      topEdgeData.dispose();
    }
    if(bottomEdgeData != null){
      bottomEdgeData.dispose();
    }
    // restore the edge layout descriptor provider that was registered before
    if(edgeLayoutMap != null){
      graph.setDataProvider("y.layout.seriesparallel.SeriesParallelLayouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY",edgeLayoutMap);
      if (BuildSettings.active != 0) {
        graph.removeDataProvider("y.layout.seriesparallel.SeriesParallelLayouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");
      }
    }
    else{
      graph.removeDataProvider("y.layout.seriesparallel.SeriesParallelLayouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");
    }
    graph.disposeMap(nodeDecomp);
    graph.disposeMap(edgeRoutes);
    graph.disposeMap(nodeOrdering);
    graph.disposeMap(edgeOrder);
  }

  public AbstractGraphLayout getGraph(){
    return graph;
  }

  public app.graph.IntMap getEdgeRoutes(){
    return edgeRoutes;
  }

  public app.graph.EdgeMap getNodeOrdering(){
    return nodeOrdering;
  }

  /**
   * A non-null per-node NodePlacer from the graph provider wins; a missing provider or null entry
   * falls back to the settings default.
   */
  public NodePlacer getNodeLayout(app.graph.Node2 node){
    app.graph.NodeMap map = graph.getDataProvider(BuildSettings.NODE_LAYOUT_KEY);
    if (map != null && map.get(node) != null) {
      return (NodePlacer) map.get(node);
    }
    return defaultNodeLayout;
  }

  public PostProcessor getDefaultConstraint(){
    return options;
  }

  public double getMinimumSpacing(){
    return minimumSpacing;
  }

  public app.graph.Group getTopEdgeLayout(){
    return topEdgeData != null ? (app.graph.Consumer)topEdgeData.getConsumer() : null;
  }

  public app.graph.Group getBottomEdgeLayout(){
    return bottomEdgeData != null ? (app.graph.Consumer)bottomEdgeData.getConsumer() : null;
  }

  public app.graph.EdgeMap getEdgeOrder(){
    return edgeOrder;
  }

  /**
   * While this context is live the lookup goes through the FallbackMap registered in the
   * constructor; a missing provider or null entry yields the default descriptor from the settings.
   */
  public SpacingInfo getEdgeInfo(app.graph.Edge edge){
    app.graph.NodeMap map = graph.getDataProvider("y.layout.seriesparallel.SeriesParallelLayouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY");
    if (map != null && map.get(edge) != null) {
      return (SpacingInfo) map.get(edge);
    }
    return defaultEdgeDescriptor;
  }

  public void setEdgeInfo(app.graph.Edge e,SpacingInfo desc){
    edgeLayoutTable.put(e, desc);
  }

  public Comparator getComparator(app.graph.Node2 node){
    app.graph.NodeMap map = graph.getDataProvider(BuildSettings.NODE_COMPARATOR_KEY);
    if (map != null && map.get(node) != null) {
      return (Comparator) map.get(node);
    }
    return defaultComparator;
  }

  public double getGapX(){
    return nodeGap;
  }

  /**
   * Returns the spacing unit read from the settings, which is a separate value from nodeGap
   * returned by getGapX.
   */
  public double getNodeGap(){
    return spacingUnit;
  }

  public double getMargin(){
    return margin;
  }

  public boolean isBalanced(){
    return useBalance;
  }

  public double getPadding(){
    return padding;
  }

  public LayoutHelper getHelper(){
    return helper;
  }

  public boolean isCompact(){
    return compact;
  }

  public byte getMode(){
    return mode;
  }

  public double getExtent(){
    return extent;
  }

  /**
   * Equals ratio divided by the square root of two: a ratio of 10 gives 10 / 2 * 1.414, about
   * 7.07.
   */
  public double getUnitSpacing(){
    return ratio / 2d * SQRT_TWO;
  }

  public double getUnit(){
    return unit;
  }

  /**
   * True for any placer that is not a RouteInfo and for a RouteInfo of type 1; a RouteInfo of any
   * other type is excluded.
   */
  public boolean shouldLayoutNode(app.graph.Node2 node){
    NodePlacer layout = getNodeLayout(node);
    return !(layout instanceof RouteInfo) || ((RouteInfo)layout).getType() == 1;
  }

  /**
   * Only a RouteInfo placer can be special, and only when its kind is 1.
   */
  public boolean isSpecialNode(app.graph.Node2 node){
    NodePlacer nodeLayout = getNodeLayout(node);
    if(nodeLayout instanceof RouteInfo){
      RouteInfo routeInfo = (RouteInfo)nodeLayout;
      return isSingleEnded(routeInfo);
    }
    return false;
  }

  public boolean isSingleEnded(RouteInfo routeInfo){
    return routeInfo.getKind() == 1;
  }

  public boolean isModeOne(){
    return getMode() == 1;
  }

  void setCachedEdgeMap(app.graph.NodeMap nodeMap){
    this.cachedEdgeMap = nodeMap;
  }

  app.graph.NodeMap getCachedEdgeMap(){
    return this.cachedEdgeMap;
  }

  /**
   * Passes e's descriptor to applyOffsets for the group's edges, so each member keeps offsets only
   * at the ends it shares with e or at qualifying leaf or terminal nodes.
   */
  public void routeEdges(app.graph.Edge e,app.graph.EdgeGroup group){
    int active = BuildSettings.active;
    SpacingInfo desc = getEdgeInfo(e);

    app.graph.EdgeCursor edges = group.getEdges();

    while(edges.valid()){
      applyOffsets(e,desc,edges.edge());
      edges.next();
      if (active != 0) break;
    }
  }

  /**
   * The source offset is kept only if the edge starts at e's source or at a leaf node with
   * out-degree 2. The target offset is kept likewise for e's target or a terminal node with
   * in-degree 2; any other end gets 0. A group edge sharing only e's source keeps the source
   * offset and gets target offset 0. The mirror of the descriptor receives both values and is
   * stored for the edge via setEdgeInfo.
   */
  public void applyOffsets(app.graph.Edge e,SpacingInfo descriptor,app.graph.Edge edge){
    int active = BuildSettings.active;

    app.graph.Node2 node = edge.getSource();
    app.graph.Node2 node2 = edge.getTarget();
    double sourceOffset = 0d;
    double targetOffset = 0d;

    if(node.equals(e.getSource()) || helper.isLeafNode(node) && node.getOutDegree() == 2){
      sourceOffset = descriptor.getSourceOffset();
      if (active != 0) {
        sourceOffset = 0D;
      }
    }

    if(node2.equals(e.getTarget()) || helper.isTerminal(node2) && node2.getInDegree() == 2){
      targetOffset = descriptor.getTargetOffset();
      if (active != 0) {
        targetOffset = 0D;
      }
    }

    descriptor = descriptor.getMirror();
    descriptor.setSourceOffset(sourceOffset);
    descriptor.setTargetOffset(targetOffset);
    setEdgeInfo(edge,descriptor);
  }

  static app.graph.NodeMap getOriginalEdgeLayoutMap(SeriesParallelContext context){
    return context.edgeLayoutMap;
  }

  /**
   * Returns the same provider as getOriginalEdgeLayoutMap.
   */
  static app.graph.NodeMap getEdgeLayoutMap(SeriesParallelContext context){
    return getOriginalEdgeLayoutMap(context);
  }

  static app.graph.EdgeMap getEdgeLayoutTable(SeriesParallelContext context){
    return context.edgeLayoutTable;
  }

  /**
   * Used by getUnitSpacing to divide the ratio by the square root of two.
   */
  private static final double SQRT_TWO = Math.sqrt(2.0D);
}
