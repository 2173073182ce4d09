package app.layout.grouping;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import app.geom.Point2D2;
import app.geom.Vector2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.graph.NodeCollection;
import app.layout.AbstractGraphLayout;
import app.layout.core.LayoutFacade;
import app.util.GraphHider;
import app.util.Maps;

/**
 * Layouter for groups based on common adjacent nodes.
 */
class NodeGroupLayout extends AbstractGroupLayouter
{
  //-------------------------------------------------------------------------
  // fields

  private final Node2 hubNode;
  private Node2 groupNode;
  private final LayoutFacade layoutFacade;

  //-------------------------------------------------------------------------
  // construction

  NodeGroupLayout(NodeCollection nodes, AbstractGraphLayout graph, LayoutFacade parent)
  {
    super(nodes, graph);
    this.layoutFacade = parent;

    // The hub is the first node with degree greater than 1. It is removed from the nodes so that
    // it is never grouped with its own neighbors.
    hubNode = findHubNode();
    nodes.remove(hubNode);
    buildGroups();
    // Changed is true only when buildGroups kept at least one group.
    changed = !groups.isEmpty();
  }

  //-------------------------------------------------------------------------
  // layout structure

  private void buildGroups()
  {
    if (!hasMaps()) {
      return;
    }

    // collect nodes by the key of their edge to the hub node
    boolean groupsUsed = false;
    HashMap groupMap = new HashMap();
    for (NodeCursor nc = nodes.cursor(); nc.ok(); nc.next()) {
      final Node2 n = nc.node();
      final Edge edge = hubNode.getEdgeTo(n);
      final Object key = lookupValue(edge, edge.getSource() == hubNode);
      NodeGroup group;
      if (!groupMap.containsKey(key)) {
        group = new NodeGroup(key, n);
        groupMap.put(key, group);
        groups.add(group);
      }
      else {
        group = (NodeGroup) groupMap.get(key);
        group.addNode(n);
        // only a keyed group with more than one node counts as used
        if (key != NO_VALUE) {
          groupsUsed = true;
        }
      }
    }

    // no actual groups, clear groups data structures
    if (!groupsUsed) {
      groups.clear();
    }

    // do not sort single groups
    if (groups.size() <= 1) {
      return;
    }

    // sort nodes grouped sequentially
    Collections.sort(groups, new GroupSizeComparator(this));
    IntMap groupIdMap = Maps.createIntMap();
    for (int i = 0; i < groups.size(); i++) {
      NodeGroup g = (NodeGroup) groups.get(i);
      for (NodeCursor nc = g.nodeIterator(); nc.ok(); nc.next()) {
        groupIdMap.put(nc.node(), i);
      }
    }
    Collections.sort(nodes, new NodeIndexComparator(this, groupIdMap));
  }

  private Node2 findHubNode()
  {
    // pick the first node with degree > 1
    for (NodeCursor nc = nodes.cursor(); nc.ok(); nc.next()) {
      final Node2 n = nc.node();
      if (n.degree() > 1) {
        return n;
      }
    }
    return null;
  }

  // A layout for the nodes of this layouter that also places the group node.
  RouteLayout createInnerLayouter()
  {
    final GroupReferenceAdjuster adjuster = new GroupReferenceAdjuster(this);
    adjuster.setSpacing(LayoutMath.spacingOf(layoutFacade));
    adjuster.setInner(RouteLayout.createComparator(this));
    return adjuster;
  }

  //-------------------------------------------------------------------------
  // proxy layout

  /**
   * Assign proxy edges.
   * The nodes at the proxy edges are connected to a new group node.
   */
  public void assignProxyEdges()
  {
    super.assignProxyEdges();
    if (groups.isEmpty() || proxyEdges == null) {
      return;
    }

    groupNode = graph.createNode();
    // Each proxy edge is mirrored between its mapped node and the group node. Direction is kept:
    // when the proxy node is the source, the group node becomes the target.
    for (EdgeCursor ec = proxyEdges.edges(); ec.ok(); ec.next()) {
      final Edge e = ec.edge();
      final Node2 n = (Node2) proxyEdgeMap.get(e);
      if (e.getSource() == proxyNode) {
        graph.createEdge(n, groupNode);
      }
      else {
        graph.createEdge(groupNode, n);
      }
    }
  }

  public void layoutNodes(GraphHider context)
  {
    super.layoutNodes(context);
    if (groupNode != null) {

      // The edges of every keyed group to the hub node get a common bend at the
      // centroid of the group; a centroid far from the group node is shifted
      // along the line to it.
      final Point2D2 hubpt = graph.getCenter(groupNode);
      double dist;
      for (Iterator it = groups.iterator(); it.hasNext();) {
        final NodeGroup group = (NodeGroup) it.next();
        if (group.getKey() == NO_VALUE) {
          continue;
        }
        Point2D2 groupCenter = LayoutMath.centroidOf(group.nodeIterator(), graph);
        dist = hubpt.distanceTo(groupCenter);
        // Worked numbers: a centroid 40 away from the group node moves a further 40 * 0.25 = 10
        // away from it, to a distance of 50. A centroid at 10 or less stays put.
        if (dist > MAX_SHIFT_DISTANCE) {
          Vector2 vec = new Vector2(hubpt, groupCenter);
          vec.normalize();
          vec.scale(dist * SHIFT_FRACTION);
          groupCenter = Vector2.add(groupCenter, vec);
        }
        for (NodeCursor nc = group.nodeIterator(); nc.ok(); nc.next()) {
          final Node2 node = nc.node();
          Edge e = node.getEdgeTo(hubNode);
          // Every member's edge to the hub gets the same bend point, so the edges of a group run
          // together.
          graph.getEdgeLayout(e).addCoordinates(groupCenter.x(), groupCenter.y());
        }
      }
      // The group node is removed only after all bends are added.
      graph.removeNode(groupNode);
    }
  }

  //-------------------------------------------------------------------------
  // internals & helpers

  /**
   * Returns the group node of the given layouter, or <code>null</code> if there is none.
   */
  static Node2 getGroupNode(NodeGroupLayout n)
  {
    return n.groupNode;
  }

  //-------------------------------------------------------------------------
  // constants

  private static final double MAX_SHIFT_DISTANCE = 10;
  private static final double SHIFT_FRACTION = 0.25;

}
