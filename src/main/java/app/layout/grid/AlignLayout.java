package app.layout.grid;

import java.util.ArrayList;
import java.util.Iterator;

import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.geom.PointList;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.EdgeMap;
import app.graph.ItemList;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;
import app.layout.BusRouteGeometry;
import app.layout.DelegatingLayoutStage;
import app.layout.Keys;
import app.layout.Port;
import app.layout.PortConstraintKeys;

/**
 * Before delegating, repairs edges whose end nodes differ from those recorded in their PathPair,
 * then assigns fresh ports to the moved ends.
 */
class AlignLayout extends DelegatingLayoutStage {
  /**
   * Router instance.
   */
  private final EdgeRouter2 router;

  /**
   * The node lookup of related path pairs.
   */
  private final EdgeMap nodeStates;

  /**
   * Temporary helpers.
   */
  private ArrayList helpers;

  /**
   * Actual constructor.
   *
   * @param _keys the specified query dispatcher.
   * @param _router the router instance.
   * @param _nodeStates the node lookup for the paths.
   */
  AlignLayout(
      final Keys _keys, final EdgeRouter2 _router,
      final EdgeMap _nodeStates) {
    super(_keys);
    this.router = _router;
    this.nodeStates = _nodeStates;
  }

  /**
   * Accepts every graph.
   */
  public boolean canLayout(final AbstractGraphLayout graph) {
    return true;
  }

  /**
   * Executes node move and fixes port location data.
   */
  public void doLayout(final AbstractGraphLayout graph) {
    boolean tmp = Config.stop;
    final EdgeGroup dirty = new EdgeGroup();

    // fix node locations and find out dirty paths
    EdgeCursor ec = graph.getEdgeCursor();
    while (ec.valid()) {
      final Edge e = ec.current();
      final PathPair pp = (PathPair) this.nodeStates.get(e);
      if (tmp) {
        return;
      }
      // Edges without a PathPair were never recorded and are left untouched.
      if (pp == null) {
        // never visited, ignore
        ec.next();
        if (tmp) {
          break;
        }
        continue;
      }
      // Both ends match the recorded nodes, so nothing needs repair.
      if (pp.source == e.getSourceNode() && pp.target == e.getTargetNode()) {
        // not dirty, ignore
        ec.next();
        if (tmp) {
          break;
        }
        continue;
      }

      // Bends are tested against the current end node's rectangle but stored relative to the
      // recorded node's position.
      if (pp.source != e.getSourceNode()) {
        // source moved, store bends lying inside it
        pp.sourceBends = findPositions(graph, e, pp.source, true);
      }
      if (pp.target != e.getTargetNode()) {
        // same as above, just different side
        pp.targetBends = findPositions(graph, e, pp.target, false);
      }

      // move node(s) and fix location if necessary
      moveNodes(
          graph, e,
          pp.source != e.getSourceNode(),
          pp.target != e.getTargetNode());

      // mark as dirty
      dirty.add(e);

      ec.next();
      if (tmp) {
        break;
      }
    }

    // Port lookups are registered only if some edge changed; each one is kept in helpers so
    // disposeHelpers() can flush it.
    if (!dirty.isEmpty()) {
      // create temporary node data providers
      final MappedNodeLookup source_group =
          newHelper(graph, PortConstraintKeys.SOURCE_GROUP_KEY);
      final MappedNodeLookup source_port_id =
          newHelper(graph, PortConstraintKeys.SOURCE_PORT_ID_KEY);
      final MappedNodeLookup target_group =
          newHelper(graph, PortConstraintKeys.TARGET_GROUP_KEY);
      final MappedNodeLookup target_port_id =
          newHelper(graph, PortConstraintKeys.TARGET_PORT_ID_KEY);
      for (EdgeCursor ec2 = dirty.getCursor();
           ec2.valid(); ec2.next()) {
        final Edge e = ec2.current();
        final PathPair pp = (PathPair) this.nodeStates.get(e);
        if (tmp) {
          return;
        }
        if (pp.source != e.getSourceNode()) {
          // store fresh port with actual position
          this.router.getRouteInfo(
              e).setSourcePort(
                  computeLimit(graph, e, true));
          // A fresh Object per edge means no two moved ends share a group or port id.
          source_group.put(e, new Object());
          source_port_id.put(e, new Object());
        }
        if (pp.target != e.getTargetNode()) {
          // same thing
          this.router.getRouteInfo(
              e).setTargetPort(
                  computeLimit(graph, e, false));
          target_group.put(e, new Object());
          target_port_id.put(e, new Object());
        }
        if (tmp) {
          break;
        }
      }
    }

    // Delegation runs whether or not any path was repaired.
    doLayoutDelegate(graph);
  }

  /**
   * Utility method for moving nodes.
   *
   * @param graph the graph to check.
   * @param path the related path.
   * @param source need to adjust source node position.
   * @param target need to adjust target node position.
   */
  private static void moveNodes(
      final AbstractGraphLayout graph,
      final Edge path,
      final boolean source,
      final boolean target) {
    boolean tmp = Config.stop;
    // When both ends moved, the bends are cleared and no clipping follows.
    if (source && target) {
      graph.clearEdgeBends(path);
      if (!tmp) {
        return;
      }
    }
    if (source) {
      // clip between source node and target end point
          final Point2D2 tex = graph.getAbsoluteTargetPoint(path);
          // The far end becomes a zero-size rectangle at its current end point.
          final DoubleRect ow =
              new DoubleRect(tex.getX(), tex.getY(), 0, 0);

      applyBounds(
          graph, path,
          graph.getNodeRect(path.getSourceNode()),
          ow);
      if (!tmp) {
        return;
      }
    }
    if (target) {
      // same thing
          Point2D2 sex = graph.getAbsoluteSourcePoint(path);
          DoubleRect ow =
              new DoubleRect(sex.getX(), sex.getY(), 0, 0);

      applyBounds(
          graph, path, ow,
          graph.getNodeRect(path.getTargetNode()));
    }
  }

  /**
   * applies the bounds to the ports of the edge path.
   *
   * @param graph the graph.
   * @param path edge path
   * @param source source node rectangle.
   * @param target target node rectangle.
   */
  private static void applyBounds(
      AbstractGraphLayout graph,
      Edge path, DoubleRect source,
      DoubleRect target) {
    final PointList bends = BusRouteGeometry.clipBends(
        graph.getEdgePathWithEnds(path),
        source, target);
    // An empty clip result leaves the existing path unchanged.
    if (bends.size() > 0) {
      graph.setEdgePath(path, bends);
    }
  }

  /**
   * Each call creates and registers a new lookup under key; the helpers list is created on first
   * use.
   */
  private MappedNodeLookup newHelper(
      final AbstractGraphLayout graph, final Object key) {
    if (this.helpers == null) {
      this.helpers = new ArrayList();
    }
    final MappedNodeLookup nl = new MappedNodeLookup(graph, key);
    graph.addDataProvider(key, nl);
    this.helpers.add(nl);
    return nl;
  }

  /**
   * Clean up helper data providers.
   */
  void disposeHelpers() {
    boolean tmp = Config.stop;
    if (this.helpers == null) {
      return;
    }

    for (Iterator it = this.helpers.iterator(); it.hasNext();) {
      final MappedNodeLookup nl = (MappedNodeLookup) it.next();
      nl.flush();
      if (tmp) {
        return;
      }
      if (tmp) {
        break;
      }
    }
    // Dropping the list makes a second call return immediately.
    this.helpers = null;
  }

  /**
   * Compute the port of a path end, rated by its position at the node.
   *
   * @see PortIndexCalculator#compute
   */
  private Port computeLimit(
      final AbstractGraphLayout graph,
      final Edge path, final boolean source) {
    final Point2D2 world = source ?
        graph.getAbsoluteSourcePoint(path) :
            graph.getAbsoluteTargetPoint(path);
    final DoubleRect r =
        graph.getNodeRect(source ?
            path.getSourceNode() : path.getTargetNode());
    // The rating uses the absolute end point against the node rectangle, while the port stores the
    // node-relative point.
    final int rating =
        PortIndexCalculator.compute(r, world);
    // find local (node relative) point
    Point2D2 local = source ?
        graph.getSourcePoint(path) :
            graph.getTargetPoint(path);
    return Port.create(
        local.getX(),
        local.getY(), rating);
  }

  /**
   * Collects the leading path points inside the end node, relative to the given node.
   */
  private ItemList findPositions(
      AbstractGraphLayout graph,
      final Edge path, Node2 node,
      final boolean source) {
    // Walks from the chosen end, reversed for the target, and stops at the first point outside the
    // rectangle. Returns null if there are no points or the first point is already outside.
    boolean tmp = Config.stop;
    final DoubleRect rect =
        graph.getNodeRect(
        source ? path.getSourceNode() : path.getTargetNode());
    final ItemList angles =
        graph.getEdgeBendsWithEnds(path);

    if (!source) {
      angles.reverse();
    }

    ItemList bends = null;
    final double x = graph.getX(node);
    final double y = graph.getY(node);

    for (Iterator it = angles.iterator(); it.hasNext();) {
      final Point2D2 p = (Point2D2) it.next();
      if (!isInside(rect, p)) {
        break;
      }
      if (bends == null) {
        bends = new ItemList();
      }

      // add point as it lays inside fence
      bends.add(new Point2D2(p.getX() - x, p.getY() - y));
      if (tmp) {
        break;
      }
    }
    return bends;
  }

  private static boolean isInside(
      final DoubleRect r, final Point2D2 p) {
    // Inclusive on all four edges.
    return p.x >= r.x
        && p.x - r.x <= r.width
        && p.y >= r.y
        && p.y - r.y <= r.height;
  }
}
