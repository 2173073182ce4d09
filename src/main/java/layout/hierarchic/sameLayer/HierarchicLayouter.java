package layout.hierarchic.sameLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.geom.Point2D2;
import app.geom.PointList;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.EdgeMap;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;
import app.layout.Keys;
import app.layout.NodeLayout;
import app.layout2.BarycenterSelector;
import app.layout2.BorderDrawer;
import app.layout2.ConstraintLayering;
import app.layout2.Drawer;
import app.layout2.LayerDrawer;
import app.layout2.NodeSelector;
import app.layout2.PortDistributor;
import app.layout2.PortRing;
import app.layout2.SpacingModel;
import app.util.ForwardingMap;
import app.util.GraphHider;
import app.util.Maps;
import layout.group.Guide;

/**
 * A layered layout: nodes go into layers from top to bottom so that edges point downwards, each
 * layer is ordered to reduce crossings, and the nodes are placed layer below layer, in their order
 * from left to right.
 * <ol>
 * <li>The {@link NodeAction} fills the layers (by default a {@link LayeredPlacer} over a
 * {@link ConstraintLayering}, which keeps the layer constraints of a {@link ConstraintFactory}).
 * Empty layers stay, as a layer distance of room.</li>
 * <li>Edges that point upwards are turned for the drawing, and an edge that spans several layers
 * gets a bend node in every layer it crosses.</li>
 * <li>A {@link NodeSelector} orders the layers, keeping the sequence constraints registered under
 * {@link SequenceConstraintsMementoKey#memento}; the layer list takes that order.</li>
 * <li>The {@link Drawer} places the nodes, with half the node distance as left and right border
 * and half the layer distance as top and bottom border.</li>
 * <li>{@link PortDistributor} spreads the edge ends over the bottom and top sides, and each edge
 * runs through its bend nodes, as a polyline or orthogonally through the space between the
 * layers. Edges within a layer pass over it, and self-loops go round a corner of their node at the
 * distances a {@link PortRing} gives.</li>
 * </ol>
 * Turned edges get their direction back and their path reversed, and the bend nodes are removed.
 */
public class HierarchicLayouter implements Keys {
  /**
   * Switch the layering steps test in their loops.
   */
  public static boolean flag;

  /**
   * The key under which the grouping of the graph, a {@link Guide}, is handed to the layerers
   * while they run.
   */
  public static final Object GROUPING_SUPPORT_KEY = "groupingSupport";

  private NodeAction nodeAction = new LayeredPlacer(new ConstraintLayering());
  private final NodeSelector nodeSelector = new BarycenterSelector();
  private Drawer drawer = new BorderDrawer(new LayerDrawer());
  private double nodeDistance = 20;
  private double layerDistance = 40;
  private boolean orthogonal;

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

  public boolean canLayout(AbstractGraphLayout graph) {
    return true;
  }

  public void doLayout(AbstractGraphLayout graph) {
    if (graph.isEmpty()) {
      return;
    }
    GraphHider selfLoops = new GraphHider(graph);
    EdgeGroup loops = new EdgeGroup();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      if (ec.edge().isSelfLoop()) {
        loops.add(ec.edge());
      }
    }
    selfLoops.hideEdges(loops);

    IntMap nodeInfos = Maps.createIntMap();
    EdgeMap edgeInfos = Maps.createEdgeMap();
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      nodeInfos.set(nc.node(), NodeRecord.NORMAL_NODE);
    }
    DefaultLayerList layers = new DefaultLayerList();
    assignLayers(graph, layers, new LookupMaps(nodeInfos, edgeInfos));

    IntMap layerIds = graph.createIntMap();
    int layerCount = layers.size();
    for (int i = 0; i < layerCount; i++) {
      for (NodeCursor nc = layers.getNode(i).getNodes().nodeCursor(); nc.ok(); nc.next()) {
        layerIds.setInt(nc.node(), i);
      }
    }

    Edge[] edges = graph.getEdgeArray();
    EdgeGroup turned = new EdgeGroup();
    for (int i = 0; i < edges.length; i++) {
      if (layerIds.getInt(edges[i].source()) > layerIds.getInt(edges[i].target())) {
        turned.add(edges[i]);
        graph.reverseEdge(edges[i]);
      }
    }

    // Every edge that spans several layers becomes a chain through one bend node per layer between.
    IntMap bendNodes = graph.createIntMap();
    NodeCollection bends = new NodeCollection();
    HashMap chains = new HashMap();
    GraphHider longEdges = new GraphHider(graph);
    for (int i = 0; i < edges.length; i++) {
      Edge e = edges[i];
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
          nodeInfos.set(bend, NodeRecord.BEND_NODE);
          bends.add(bend);
          chain[layer - from - 1] = graph.createEdge(previous, bend);
          previous = bend;
        }
        chain[to - from - 1] = graph.createEdge(previous, e.target());
        chains.put(e, chain);
        longEdges.hide(e);
      }
    }

    NodeCollection[] ordered = this.nodeSelector.selectNodes(graph, layerIds, layerCount);
    // the layers take the order, bend nodes included
    for (int i = 0; i < layerCount; i++) {
      layers.getNode(i).getNodes().clear();
      layers.getNode(i).getNodes().addAll(ordered[i]);
    }
    this.drawer.setLeftBorder(this.nodeDistance / 2);
    this.drawer.setRightBorder(this.nodeDistance / 2);
    this.drawer.setTopBorder(this.layerDistance / 2);
    this.drawer.setBottomBorder(this.layerDistance / 2);
    this.drawer.setNodeMap(bendNodes);
    this.drawer.draw(graph, ordered, layerIds);
    PortDistributor.distributePorts(graph, ordered, layerIds);

    HashMap paths = new HashMap();
    double[] channels = channels(graph, ordered);
    for (int i = 0; i < edges.length; i++) {
      Edge e = edges[i];
      Edge[] chain = (Edge[]) chains.get(e);
      List points = new ArrayList();
      if (chain != null) {
        points.add(graph.getAbsoluteSourcePoint(chain[0]));
        for (int k = 1; k < chain.length; k++) {
          points.add(graph.getCenter(chain[k].source()));
        }
        points.add(graph.getAbsoluteTargetPoint(chain[chain.length - 1]));
      } else if (layerIds.getInt(e.source()) == layerIds.getInt(e.target())) {
        // over the top of the layer, from the top center of one node to that of the other
        double above = channels[layerIds.getInt(e.source())];
        NodeLayout source = graph.getNodeLayout(e.source());
        NodeLayout target = graph.getNodeLayout(e.target());
        points.add(new Point2D2(graph.getCenterX(e.source()), source.getTop()));
        points.add(new Point2D2(graph.getCenterX(e.source()), above));
        points.add(new Point2D2(graph.getCenterX(e.target()), above));
        points.add(new Point2D2(graph.getCenterX(e.target()), target.getTop()));
      } else {
        points.add(graph.getAbsoluteSourcePoint(e));
        points.add(graph.getAbsoluteTargetPoint(e));
      }
      if (this.orthogonal && layerIds.getInt(e.source()) != layerIds.getInt(e.target())) {
        points = orthogonal(points, channels, layerIds.getInt(e.source()));
      }
      paths.put(e, points);
    }

    for (NodeCursor nc = bends.nodeCursor(); nc.ok(); nc.next()) {
      graph.removeNode(nc.node());
    }
    longEdges.unhideAll();
    for (EdgeCursor ec = turned.edgeCursor(); ec.ok(); ec.next()) {
      graph.reverseEdge(ec.edge());
      Collections.reverse((List) paths.get(ec.edge()));
    }
    for (int i = 0; i < edges.length; i++) {
      graph.setEdgePath(edges[i], new PointList((List) paths.get(edges[i])));
    }
    selfLoops.unhideAll();
    routeSelfLoops(graph, loops);
    graph.disposeIntMap(bendNodes);
    graph.disposeIntMap(layerIds);
  }

  /**
   * Runs the node action with the grouping of the graph at hand under
   * {@link #GROUPING_SUPPORT_KEY}, unless the graph brings its own.
   */
  private void assignLayers(final AbstractGraphLayout graph, LayerList layers,
      LayoutDataStore data) {
    boolean register = graph.getDataProvider(GROUPING_SUPPORT_KEY) == null;
    if (register) {
      final Guide grouping = new Guide(graph);
      graph.addDataProvider(GROUPING_SUPPORT_KEY, new ForwardingMap() {
        public Object get(Object key) {
          return grouping;
        }
      });
    }
    try {
      this.nodeAction.apply(graph, layers, data);
    } finally {
      if (register) {
        graph.removeDataProvider(GROUPING_SUPPORT_KEY);
      }
    }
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

  /**
   * The record the layout keeps for a node of its layers.
   */
  private static final class NodeRecord implements NodeData {
    static final NodeRecord NORMAL_NODE = new NodeRecord(NodeData.NORMAL);
    static final NodeRecord BEND_NODE = new NodeRecord(NodeData.BEND);

    private final byte type;

    private NodeRecord(byte type) {
      this.type = type;
    }

    public byte getType() {
      return type;
    }
  }
}
