package layout.hierarchic.sameLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.Node2;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.NodeLayout;

/**
 * Gives the edge ends at each node of the layers a track, their place along the side they are on:
 * the ends of the in-edges along the top side, the ends of the out-edges along the bottom side,
 * each side ordered by the place of the node at the far end, and puts the ends there, spread
 * evenly over the side.
 * <p>
 * A node with a {@link BusDescriptor} in the given provider is the root of a bus: all
 * its out-edges leave from one point on its bottom side, the bus point, and share track 0. The
 * point lies between the far ends, after at most {@link BusDescriptor#getMaxNodesBefore()} of them
 * and before at most {@link BusDescriptor#getMaxNodesAfter()}, as far as the two allow.
 */
class TrackRouter extends AbstractEdgeRouter {
  private final NodeMap descriptors;

  TrackRouter(NodeMap descriptors) {
    this.descriptors = descriptors;
  }

  public void layoutEdges(AbstractGraphLayout graph, LayerList layers, LayoutDataStore data, RoutingSink sink) {
    routeAll(graph, layers, data, sink);
  }

  /**
   * The partial edges leaving the node stand for the ends of its in-edges, the ones entering it
   * for the ends of its out-edges.
   */
  protected void routeEdge(Node2 node, Comparator targetSide, Comparator sourceSide,
      AbstractGraphLayout graph, LayoutDataStore data, RoutingSink sink) {
    List top = new ArrayList();
    for (EdgeCursor ec = node.outEdges(); ec.ok(); ec.next()) {
      top.add(ec.edge());
    }
    List bottom = new ArrayList();
    for (EdgeCursor ec = node.inEdges(); ec.ok(); ec.next()) {
      bottom.add(ec.edge());
    }
    Collections.sort(top, targetSide);
    Collections.sort(bottom, sourceSide);
    NodeLayout box = graph.getNodeLayout(node);
    for (int i = 0; i < top.size(); i++) {
      Edge part = (Edge) top.get(i);
      sink.setTrack(part, false, i);
      graph.setSourcePoint(part, new Point2D2(box.getWidth() * ((i + 1.0) / (top.size() + 1) - 0.5), -box.getHeight() / 2));
    }
    BusDescriptor descriptor = descriptors == null ? null : (BusDescriptor) descriptors.get(node);
    if (descriptor != null && !bottom.isEmpty()) {
      EdgeGroup edges = new EdgeGroup();
      for (int i = 0; i < bottom.size(); i++) {
        edges.add(data.getEdgeData((Edge) bottom.get(i)).getAssociatedEdge());
      }
      NodeChainState state = new NodeChainState(node, descriptor, true, edges);
      double x = busX(graph, node, NodeChainState.getNodes(state), NodeChainState.getBusDescriptor(state));
      for (int i = 0; i < bottom.size(); i++) {
        sink.setTrack((Edge) bottom.get(i), true, 0);
        graph.setTargetPoint((Edge) bottom.get(i), new Point2D2(x - graph.getCenterX(node), box.getHeight() / 2));
      }
      return;
    }
    for (int i = 0; i < bottom.size(); i++) {
      Edge part = (Edge) bottom.get(i);
      sink.setTrack(part, true, i);
      graph.setTargetPoint(part, new Point2D2(box.getWidth() * ((i + 1.0) / (bottom.size() + 1) - 0.5), box.getHeight() / 2));
    }
  }

  /**
   * The x of the bus point: between the far ends in the place the descriptor gives, within the
   * bottom side of the root.
   */
  private static double busX(AbstractGraphLayout graph, Node2 root, List entries, BusDescriptor descriptor) {
    List xs = new ArrayList();
    for (int i = 0; i < entries.size(); i++) {
      xs.add(Double.valueOf(graph.getCenterX(((EdgeEntry) entries.get(i)).opposite)));
    }
    Collections.sort(xs);
    int count = xs.size();
    int before = Math.max(Math.min(descriptor.getMaxNodesBefore(), count), count - descriptor.getMaxNodesAfter());
    double x;
    if (before <= 0) {
      x = ((Double) xs.get(0)).doubleValue();
    } else if (before >= count) {
      x = ((Double) xs.get(count - 1)).doubleValue();
    } else {
      x = (((Double) xs.get(before - 1)).doubleValue() + ((Double) xs.get(before)).doubleValue()) / 2;
    }
    double left = graph.getX(root);
    return Math.max(left, Math.min(left + graph.getWidth(root), x));
  }
}
