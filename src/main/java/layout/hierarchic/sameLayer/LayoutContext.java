package layout.hierarchic.sameLayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.geom.Bounds;
import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.graph.PointCursor;
import app.layout.AbstractEdgeGeometry;
import app.layout.AbstractGraphLayout;
import app.layout.BlockRecord;
import app.layout.EdgeLabel;
import app.layout.FixableFlag;
import app.layout.Keys;
import app.layout.NodeLayout;
import app.layout.Port;
import app.layout.PortConstraintKeys;
import layout.group.Guide;

/**
 * What {@link HierarchicLayouter} keeps while it lays out a graph: a record per node and per edge,
 * made when first asked for, the layers, and the node action that fills them. The steps change the
 * records through it: they insert nodes and edges ({@link ItemFactory}), give edge ends their port
 * constraints ({@link RouteCallback}, {@link OffsetSink}) and tracks ({@link RoutingSink}), and
 * bring the records up to date with the layers ({@link PostProcessor}).
 */
public class LayoutContext implements LayoutDataStore, ItemFactory, RouteCallback, OffsetSink,
    RoutingSink, PostProcessor, EdgeRouteHandler {
  /**
   * Switch the layering steps test in their loops.
   */
  static boolean flag;

  private final AbstractGraphLayout graph;
  private final NodeAction nodeAction;
  private final Guide grouping;
  private final Map nodeRecords = new HashMap();
  private final Map edgeRecords = new HashMap();
  private LayerList layers;

  /**
   * Makes the records of the graph's edges, with the port constraints, port candidates, group ids
   * and layering weights the graph holds for them.
   */
  LayoutContext(AbstractGraphLayout graph, NodeAction nodeAction) {
    this.graph = graph;
    this.nodeAction = nodeAction;
    this.grouping = new Guide(graph);
    NodeMap sourcePorts = graph.getDataProvider(Port.SOURCE_KEY);
    NodeMap targetPorts = graph.getDataProvider(Port.TARGET_KEY);
    NodeMap sourceGroups = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_KEY);
    NodeMap targetGroups = graph.getDataProvider(PortConstraintKeys.TARGET_GROUP_KEY);
    NodeMap weights = LayerValues.getValues(graph);
    NodeMap bends = graph.getDataProvider(Keys.EDGE_BENDS_KEY);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      EdgeRecord record = new EdgeRecord(edge);
      record.sourceFlag = FixableFlag.forSource(graph, edge);
      record.targetFlag = FixableFlag.forTarget(graph, edge);
      record.sourcePorts = sourcePorts == null ? null : (Collection) sourcePorts.get(edge);
      record.targetPorts = targetPorts == null ? null : (Collection) targetPorts.get(edge);
      record.key = sourceGroups == null ? null : sourceGroups.get(edge);
      record.altKey = targetGroups == null ? null : targetGroups.get(edge);
      record.bends = bends == null ? null : bends.get(edge);
      if (weights != null && weights.get(edge) != null) {
        record.weight = new DoubleHolder(weights.getDouble(edge));
      }
      edgeRecords.put(edge, record);
    }
  }

  /**
   * The node action that layers the content of each group.
   */
  NodeAction getNodeAction() {
    return nodeAction;
  }

  /**
   * The edge weights of a group level's layering; the weights do not depend on the grid.
   */
  ElementMap createElementMap(GridSupport grid, NodeMap values) {
    return new ElementMap(this, values);
  }

  void setLayers(LayerList layers) {
    this.layers = layers;
  }

  public NodeData nodeInfo(Node2 node) {
    NodeRecord record = (NodeRecord) nodeRecords.get(node);
    if (record == null) {
      record = new NodeRecord(node, NodeData.NORMAL);
      nodeRecords.put(node, record);
    }
    return record;
  }

  public LayoutDataProvider edgeInfo(Edge edge) {
    EdgeRecord record = (EdgeRecord) edgeRecords.get(edge);
    if (record == null) {
      record = new EdgeRecord(edge);
      edgeRecords.put(edge, record);
    }
    return record;
  }

  private NodeRecord node(Node2 node) {
    return (NodeRecord) nodeInfo(node);
  }

  private EdgeRecord edge(Edge edge) {
    return (EdgeRecord) edgeInfo(edge);
  }

  /**
   * Makes the node a bend node of the edge: it gets the type {@link NodeData#BEND}.
   */
  void markBend(Node2 bend, Edge edge) {
    NodeRecord record = new NodeRecord(bend, NodeData.BEND);
    record.edge = edge;
    nodeRecords.put(bend, record);
  }

  /**
   * Adds the edge to the edge chain of the node.
   */
  void addToChain(Node2 node, Edge edge) {
    node(node).chain.add(edge);
  }

  // ItemFactory

  public Node2 createNode(Layer layer, Object key) {
    Node2 node = graph.createNode();
    graph.setSize(node, 0, 0);
    NodeRecord record = new NodeRecord(node, NodeData.BEND);
    record.tag = key;
    record.layer = layer;
    record.parent = layer.getParent();
    nodeRecords.put(node, record);
    layer.addNode(node);
    return node;
  }

  public Edge createEdge(Node2 source, Node2 target, Edge original, boolean atSource, boolean atTarget) {
    Edge edge = graph.createEdge(source, target);
    EdgeRecord record = new EdgeRecord(edge);
    EdgeRecord from = edge(original);
    record.associatedEdge = original;
    record.reversed = from.reversed;
    record.width = from.width;
    record.height = from.height;
    record.rank = from.rank;
    if (atSource) {
      record.sourceFlag = from.sourceFlag;
      record.sourcePorts = from.sourcePorts;
      record.key = from.key;
    }
    if (atTarget) {
      record.targetFlag = from.targetFlag;
      record.targetPorts = from.targetPorts;
      record.altKey = from.altKey;
    }
    edgeRecords.put(edge, record);
    return edge;
  }

  public Edge createLink(Node2 source, Node2 target, Edge original) {
    return createEdge(source, target, original, false, false);
  }

  /**
   * Moves the edge to the new ends; an end that does not keep its data loses its port constraint
   * and candidates.
   */
  public void changeEdge(Node2 source, Node2 target, Edge edge, boolean atSource, boolean atTarget) {
    graph.changeEdge(edge, source, target);
    EdgeRecord record = edge(edge);
    if (!atSource) {
      record.sourceFlag = null;
      record.sourcePorts = null;
    }
    if (!atTarget) {
      record.targetFlag = null;
      record.targetPorts = null;
    }
  }

  public void setWidth(Edge edge, double width) {
    edge(edge).width = width;
  }

  public void setHeight(Edge edge, double height) {
    edge(edge).height = height;
  }

  public void setRank(Edge edge, int rank) {
    edge(edge).rank = rank;
  }

  // RouteCallback and OffsetSink

  /**
   * Lists the edge with the same-layer edges of both its ends and of their layer.
   */
  public void notifyEdge(Edge edge) {
    node(edge.source()).sameLayer.add(edge);
    if (edge.target() != edge.source()) {
      node(edge.target()).sameLayer.add(edge);
    }
    if (node(edge.source()).layer != null) {
      node(edge.source()).layer.getEdges().add(edge);
    }
  }

  public void clearPortConstraints(Edge edge) {
    edge(edge).sourceFlag = null;
    edge(edge).targetFlag = null;
  }

  public void setPortConstraint(Edge edge, boolean atSource, FixableFlag constraint) {
    if (atSource) {
      edge(edge).sourceFlag = constraint;
    } else {
      edge(edge).targetFlag = constraint;
    }
  }

  public void setOffset(Edge edge, boolean atSource, FixableFlag constraint) {
    setPortConstraint(edge, atSource, constraint);
  }

  // RoutingSink

  /**
   * The partial edge from first to second; the original edge leaves the graph while it is split.
   */
  public Edge connect(Node2 first, Node2 second, Edge original, boolean atSource, boolean atTarget) {
    Edge part = createEdge(first, second, original, atSource, atTarget);
    if (graph.contains(original)) {
      graph.removeEdge(original);
    }
    return part;
  }

  public Edge attach(Node2 first, Node2 second, Edge original, boolean atSource, boolean atTarget) {
    return connect(second, first, original, atSource, atTarget);
  }

  public void setTrack(Edge edge, boolean atTarget, int track) {
    if (atTarget) {
      edge(edge).targetTrack = track;
    } else {
      edge(edge).sourceTrack = track;
    }
  }

  // EdgeRouteHandler

  /**
   * The labels of an edge take room after its route, as much as their heights add up to.
   */
  public void computeOffsets(AbstractGraphLayout graph, Edge edge, byte orientation, double[] offsets,
      boolean sameLayer, boolean ascending, LayoutDataStore data) {
    offsets[0] = 0;
    offsets[1] = 0;
    EdgeLabel[] labels = getLabels(graph, edge);
    for (int i = 0; i < labels.length; i++) {
      offsets[1] += labels[i].getGeometry().getHeight();
    }
  }

  /**
   * The room of all labels of the edge, as wide as the widest.
   */
  public Bounds computeExtent(AbstractGraphLayout graph, Edge edge, byte orientation, double[] offsets,
      boolean sameLayer, boolean ascending, byte side, LayoutDataStore data) {
    computeOffsets(graph, edge, orientation, offsets, sameLayer, ascending, data);
    double width = 0;
    EdgeLabel[] labels = getLabels(graph, edge);
    for (int i = 0; i < labels.length; i++) {
      width = Math.max(width, labels[i].getGeometry().getWidth());
    }
    return new Bounds(width, offsets[1]);
  }

  public EdgeLabel[] getLabels(AbstractGraphLayout graph, Edge edge) {
    BlockRecord[] records = graph.getIncidentEdges(edge);
    List labels = new ArrayList();
    for (int i = 0; i < records.length; i++) {
      if (records[i] instanceof EdgeLabel) {
        labels.add(records[i]);
      }
    }
    return (EdgeLabel[]) labels.toArray(new EdgeLabel[labels.size()]);
  }

  /**
   * A bend node carries the route of the edge it stands on.
   */
  public Object getNodeRoute(Node2 node) {
    return node(node).edge;
  }

  // PostProcessor

  /**
   * Takes the nodes that left the graph out of the layers.
   */
  public void cleanup(LayerList layers) {
    for (int i = 0; i < layers.size(); i++) {
      for (PointCursor cell = layers.getNode(i).getNodes().firstCell(); cell != null;) {
        PointCursor next = cell.next();
        if (!graph.contains((Node2) cell.current())) {
          layers.getNode(i).getNodes().removeCell(cell);
        }
        cell = next;
      }
    }
  }

  public void normalize(LayerList layers) {
    for (int i = 0; i < layers.size(); i++) {
      for (NodeCursor nc = layers.getNode(i).getNodes().nodeCursor(); nc.ok(); nc.next()) {
        node(nc.node()).layer = layers.getNode(i);
      }
    }
  }

  public void refresh(LayerList layers) {
    for (int i = 0; i < layers.size(); i++) {
      int position = 0;
      for (NodeCursor nc = layers.getNode(i).getNodes().nodeCursor(); nc.ok(); nc.next()) {
        node(nc.node()).position = position++;
      }
    }
  }

  /**
   * The record of a node.
   */
  private final class NodeRecord implements GeometryNodeData {
    private final Node2 node;
    private final byte type;
    /**
     * The node's layer; its index follows layers inserted above it.
     */
    Layer layer;
    int position;
    final EdgeGroup sameLayer = new EdgeGroup();
    final EdgeGroup chain = new EdgeGroup();
    GridLine gridLine;
    Edge edge;
    Object tag;
    Node2 parent;

    NodeRecord(Node2 node, byte type) {
      this.node = node;
      this.type = type;
      this.parent = grouping.getParent(node);
    }

    public byte getType() {
      return type;
    }

    /**
     * -1 for a node outside the layers.
     */
    public int getLayer() {
      return layer == null ? -1 : layer.getIndex();
    }

    public int getPosition() {
      return position;
    }

    public int getSameLayerEdgeCount() {
      return sameLayer.size();
    }

    public PointCursor firstSameLayerEdge() {
      return sameLayer.firstCell();
    }

    public int getDegree() {
      return chain.size();
    }

    public PointCursor getEdgeChain() {
      return chain.firstCell();
    }

    /**
     * Bend nodes run in lane 1, so the routes start at the nodes of the user's graph.
     */
    public int getLane() {
      return type == NodeData.NORMAL ? 0 : 1;
    }

    public GridLine getGridLine() {
      return gridLine;
    }

    public void setGridLine(GridLine line) {
      this.gridLine = line;
    }

    public NodeBounds getBounds() {
      NodeLayout box = graph.getNodeLayout(node);
      return new NodeBounds(box.getX(), box.getY(), box.getWidth(), box.getHeight());
    }

    public NodeSize getSize() {
      return new NodeSize(graph.getWidth(node), graph.getHeight(node));
    }

    public Node2 getNode() {
      return node;
    }

    public Node2 getOriginalNode() {
      return edge == null ? node : edge.target();
    }

    public Edge getEdge() {
      return edge;
    }

    public Object getTag() {
      return tag;
    }

    public Node2 getParentNode() {
      return parent;
    }

    public LayerList getLayerList() {
      return layers;
    }

    /**
     * The room between the node and the top and bottom of its layer, the tallest node of the
     * layer giving the layer its height.
     */
    public AbstractEdgeGeometry getGeometry() {
      double top = graph.getY(node);
      double bottom = top + graph.getHeight(node);
      double layerTop = top;
      double layerBottom = bottom;
      if (layer != null) {
        for (NodeCursor nc = layer.getNodes().nodeCursor(); nc.ok(); nc.next()) {
          layerTop = Math.min(layerTop, graph.getY(nc.node()));
          layerBottom = Math.max(layerBottom, graph.getY(nc.node()) + graph.getHeight(nc.node()));
        }
      }
      return new AbstractEdgeGeometry(top - layerTop, layerBottom - bottom);
    }
  }

  /**
   * The record of an edge.
   */
  private final class EdgeRecord implements LayoutDataProvider {
    private final Edge edge;
    FixableFlag sourceFlag;
    FixableFlag targetFlag;
    Collection sourcePorts;
    Collection targetPorts;
    Object key;
    Object altKey;
    Object bends;
    DoubleHolder weight;
    Edge associatedEdge;
    boolean reversed;
    boolean upper;
    double width;
    double height;
    int rank;
    int sourceTrack = -1;
    int targetTrack = -1;

    EdgeRecord(Edge edge) {
      this.edge = edge;
    }

    /**
     * Edges of kind 0 are routed by the layout.
     */
    public byte getKind() {
      return KIND_0;
    }

    /**
     * The node the partial edge was led through, null for an edge of the user's graph.
     */
    public Node2 getNode() {
      return associatedEdge == null ? null : edge.source();
    }

    public Edge getEdge() {
      return edge;
    }

    public FixableFlag getFixableFlag() {
      return sourceFlag;
    }

    /**
     * The edge of the user's graph the record stands for.
     */
    public Object getUserData() {
      return associatedEdge != null ? associatedEdge : edge;
    }

    public Collection getNeighbors() {
      return sourcePorts;
    }

    public FixableFlag getSecondFixableFlag() {
      return targetFlag;
    }

    public Object getKey() {
      return key;
    }

    public Collection getItems() {
      return targetPorts;
    }

    /**
     * The labels of the edge.
     */
    public Object getPayload() {
      return graph.getIncidentEdges(edge);
    }

    public Object getTag() {
      return altKey;
    }

    public Object getValue() {
      return weight;
    }

    /**
     * True when the edge is bundled at an end.
     */
    public boolean isSet() {
      return key != null || altKey != null;
    }

    /**
     * True for an edge the layout made.
     */
    public boolean isMarked() {
      return associatedEdge != null;
    }

    public LabelInfo getLabelInfo() {
      return null;
    }

    public void setFlagged(boolean flagged) {
      this.upper = flagged;
    }

    public boolean isFlagged() {
      return upper;
    }

    /**
     * The distance the edge keeps from the edges beside it: half its width.
     */
    public double getOffset() {
      return width / 2;
    }

    public double getExtent() {
      return width;
    }

    public int getIndex() {
      return edge.index();
    }

    public Object getAltKey() {
      return altKey;
    }

    public Edge getAssociatedEdge() {
      return associatedEdge;
    }

    public Object getBends() {
      return bends;
    }

    public Object getRoute() {
      return bends;
    }

    /**
     * The source point of an edge whose source end is fixed by its port constraint.
     */
    public Point2D2 getSourcePoint() {
      return sourceFlag != null && sourceFlag.isFixed() ? graph.getSourcePoint(edge) : null;
    }

    public Point2D2 getTargetPoint() {
      return targetFlag != null && targetFlag.isFixed() ? graph.getTargetPoint(edge) : null;
    }

    public int getSourceTrack() {
      return sourceTrack;
    }

    public int getTargetTrack() {
      return targetTrack;
    }

    public boolean isReversed() {
      return reversed;
    }

    /**
     * The port constraints and candidates of the ends turn with the edge, so that the source ones
     * are those of the edge's source at any time.
     */
    public void setReversed(boolean reversed) {
      if (reversed != this.reversed) {
        FixableFlag flag = sourceFlag;
        sourceFlag = targetFlag;
        targetFlag = flag;
        Collection ports = sourcePorts;
        sourcePorts = targetPorts;
        targetPorts = ports;
      }
      this.reversed = reversed;
    }

    public double getWidth() {
      return width;
    }

    public double getHeight() {
      return height;
    }

    public int getRank() {
      return rank;
    }

    /**
     * The port of a source end that has a single candidate.
     */
    public Port getPort() {
      return sourcePorts != null && sourcePorts.size() == 1 ? (Port) sourcePorts.iterator().next() : null;
    }

    public EdgeStyle getEdgeStyle() {
      return null;
    }

    public DoubleHolder getValueHolder() {
      return weight;
    }
  }
}
