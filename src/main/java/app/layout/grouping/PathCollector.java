/*
 * Finds edge groups whose nodes form a chain and wraps each one in a RelativeAlignmentFilter.
 * Guided nodes are hidden while GraphConnectivity builds the groups. Each large enough group is
 * then scanned edge by edge, counting per node how often it appears as source and as target, and
 * is kept only if it passes the node, degree, weight and type checks. The counters are cleared
 * after every group.
 */
package app.layout.grouping;

import java.util.ArrayList;
import java.util.List;

import app.algo.GraphConnectivity;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.core.LayoutFacade;
import layout.group.Guide;
import app.util.Maps;
import app.util.GraphHider;

/**
 * Detects groups of edges whose nodes form paths.
 */
class PathCollector extends EdgeLayoutBase {
  /**
   * The allowed slack factor of paths.
   */
  private static final int MAX_SLACK = 2;

  /**
   * Groups with fewer edges than this are skipped without being scanned.
   */
  private final int minGroupSize;

  PathCollector(final LayoutFacade instruction, final IntMap edgeData) {
    super(instruction, edgeData);
    minGroupSize = instruction.getMinPathSize();
  }

  /**
   * Collects valid paths from the given graph. Note, that they have to fulfill 
   * a criterion of minimum size, and no node may belong to two paths.
   * @param graph the graph to operate with
   * @return a list of {@link RelativeAlignmentFilter} instances
   */
  List createEdges(final AbstractGraphLayout graph) {
    final Guide fresh = new Guide(graph);
    // Guided nodes stay hidden while the groups are computed; they are restored before returning.
    final GraphHider nodeSet = new GraphHider(graph);
    if (Guide.hasGuides(graph)) {
      for (final NodeCursor nc = graph.nodeCursor(); nc.ok(); nc.next()) {
        if (fresh.isGuided(nc.node())) {
          nodeSet.hide(nc.node());
        }
      }
    }
    
    final ArrayList paths = new ArrayList();
    final EdgeGroup[] groups = GraphConnectivity.groupEdges(graph);
    // Per group, leftNodes counts how often a node is an edge source and rightNodes how often it
    // is a target; visited marks nodes already taken by an accepted path.
    final IntMap leftNodes = Maps.create(new int[graph.nodeCount()]);
    final IntMap rightNodes = Maps.create(new int[graph.nodeCount()]);
    final IntMap visited = Maps.create(new boolean[graph.nodeCount()]);
    final NodeMap wDP = graph.getNodeMap(LayoutFacade.WEIGHT_KEY);
    for (int i = 0; i < groups.length; i++) {
      final EdgeGroup out = groups[i];
      if (out.size() < minGroupSize) {
        continue;
      }
      int cSum = 0;
      int unweighted = 0;
      final NodeCollection nodes = new NodeCollection();
      // check for 'pathness' of the group
      boolean pathLike = true;
      // Every node of the group must share the guide group of the first edge's source.
      final Node2 gid = fresh.groupOf(out.firstEdge().source());
      for (EdgeCursor ic = out.edges(); ic.ok();) {
        final Edge e = ic.edge();
        // Counts the edges with a nonzero weight; the acceptance test needs none or all of them.
        if (wDP != null && wDP.getDouble(e) != 0) {
          unweighted++;
        }
        final Node2 source = e.source();
        // A node with both counts at zero is seen for the first time, so it is collected, its
        // degree is summed, and it is checked once.
        if (leftNodes.getInt(source) + rightNodes.getInt(source) == 0) {
          nodes.add(source);
          cSum += source.degree();
          if (fresh.groupOf(source) != gid || !isDrawn(source)
              || visited.getBool(source)) {
            pathLike = false;
            break;
          }
        }
        leftNodes.set(source, leftNodes.getInt(source) + 1);
        final Node2 target = e.target();
        if (!sameDirectedness(source, target)) {
          pathLike = false;
          break;
        }
        if (leftNodes.getInt(target) + rightNodes.getInt(target) == 0) {
          nodes.add(target);
          cSum += target.degree();
          if (fresh.groupOf(target) != gid || !isDrawn(target)
              || visited.getBool(target)) {
            pathLike = false;
            break;
          }
        }
        rightNodes.set(target, rightNodes.getInt(target) + 1);
        ic.next();
      }
      // Degree slack: a cycle of 4 nodes of degree 2 gives cSum 8 and diff 0. One extra external
      // edge raises diff to 1, and more than 2 extra degrees reject the group.
      final int diff = cSum - 2 * nodes.size();
      if (pathLike && nodes.size() == out.size()
          && diff <= MAX_SLACK
          && (unweighted == 0 || unweighted == out.size())) {
        // check node type homogeneity
        boolean nc = true;
        final Object defValue = valueOrDefault(nodes.firstNode());
        for (final NodeCursor icNode = nodes.nodes(); icNode.ok();) {
          final Node2 node = icNode.node();
          nc = defValue.equals(valueOrDefault(node));
          if (!nc) {
            break;
          }
          if (unweighted == 0) {
            // With no weighted edges a node must touch exactly two group edges; otherwise it needs
            // exactly one outgoing and one incoming group edge.
            if (leftNodes.getInt(node) + rightNodes.getInt(node) != 2) {
              nc = false;
              break;
            }
          } else if (leftNodes.getInt(node) != 1
              || rightNodes.getInt(node) != 1) {
            nc = false;
            break;
          }
          icNode.next();
        }
        if (nc) {
          paths.add(new RelativeAlignmentFilter(nodes, graph, layoutGraph));
          for (final NodeCursor icNode = nodes.nodes(); icNode.ok();) {
            // Marking the nodes visited makes any later group that contains them fail the
            // first-visit check.
            visited.set(icNode.node(), true);
            icNode.next();
          }
        }
      }
      // Every node whose counters were raised is in nodes, so this leaves both maps zero for the
      // next group.
      for (final NodeCursor ic = nodes.nodes(); ic.ok();) {
        leftNodes.set(ic.node(), 0);
        rightNodes.set(ic.node(), 0);
        ic.next();
      }
    }
    nodeSet.restore();
    fresh.dispose();
    return paths;
  }
}
