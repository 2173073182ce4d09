package app.layout.grouping;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;
import app.layout.core.LayoutFacade;
import layout.group.Guide;

/**
 * Detects chains: runs of degree-two nodes between two other nodes. A chain with at least the
 * minimum path size of nodes, all drawn, in one group, with equal directedness and equal VALUES_KEY
 * data, is folded; in group layout mode 2 its nodes are laid out in a grid
 * ({@link BoundsRouter}), otherwise in a row turned between its two ends ({@link LoopEdgeLayout}).
 */
class PathFilter extends EdgeLayoutBase {
  private final int minPathSize;

  PathFilter(LayoutFacade facade, IntMap ownerMap) {
    super(facade, ownerMap);
    this.minPathSize = facade.getMinPathSize();
  }

  List createEdges(AbstractGraphLayout graph) {
    Guide guide = new Guide(graph);
    HashSet seen = new HashSet();
    List result = new ArrayList();
    boolean reversed = layoutGraph.getGroupLayoutMode() == 9;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node2 start = nc.node();
      if (seen.contains(start) || !isChainNode(start, start, guide)) {
        continue;
      }
      seen.add(start);
      // Walk from the start node to both sides as long as the chain goes on; the nodes of the
      // first side are put in front, nearest last.
      List before = new ArrayList();
      NodeCollection chain = new NodeCollection(start);
      boolean first = true;
      boolean cycle = false;
      for (EdgeCursor ec = start.edges(); ec.ok(); ec.next()) {
        Node2 previous = start;
        Node2 next = ec.edge().opposite(start);
        while (isChainNode(next, start, guide) && !seen.contains(next)) {
          seen.add(next);
          if (first) {
            before.add(0, next);
          } else {
            chain.add(next);
          }
          Node2 after = otherNeighbour(next, previous);
          previous = next;
          next = after;
        }
        cycle |= next == start;
        first = false;
      }
      chain.addAll(0, before);
      if (!cycle && chain.size() >= minPathSize) {
        result.add(layoutGraph.getGroupLayoutMode() == 2
            ? (AbstractGroupLayouter) new BoundsRouter(chain, graph, LayoutMath.spacingOf(layoutGraph), reversed)
            : new LoopEdgeLayout(chain, graph, LayoutMath.spacingOf(layoutGraph), reversed));
      }
    }
    guide.dispose();
    return result;
  }

  /**
   * A node of degree two, without a self-loop, drawn, not a group node, and like the start node
   * in group, directedness and data.
   */
  private boolean isChainNode(Node2 node, Node2 start, Guide guide) {
    if (node.degree() != 2 || node.firstEdge().isSelfLoop() || !isDrawn(node) || guide.isGroupNode(node)) {
      return false;
    }
    return guide.groupOf(node) == guide.groupOf(start) && sameDirectedness(node, start)
        && valueOrDefault(node).equals(valueOrDefault(start));
  }

  private static Node2 otherNeighbour(Node2 node, Node2 previous) {
    for (EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      if (edge.opposite(node) != previous) {
        return edge.opposite(node);
      }
    }
    return previous;
  }
}
