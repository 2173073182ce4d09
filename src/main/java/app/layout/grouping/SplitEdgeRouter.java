package app.layout.grouping;

import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;
import app.layout.core.LayoutFacade;

/**
 * Lays out a group of nodes with a {@link GroupNodeLayouter}.
 * <p>
 * The distance of adjacent nodes is the larger one of the configured spacing
 * and the largest preferred length of the edges between the given nodes.
 * </p>
 */
class SplitEdgeRouter extends AbstractGroupLayouter {
  /**
   * The distance to be used between adjacent nodes.
   */
  private final double maxDistance;

  SplitEdgeRouter(final NodeCollection nodes, final AbstractGraphLayout graph,
      final LayoutFacade instruction) {
    super(nodes, graph);
    // Spacing is never below the configured spacing. It grows to the largest preferred length of
    // an edge whose two ends are both in nodes.
    maxDistance = Math.max(LayoutMath.spacingOf(instruction),
        LayoutMath.maxRouteSpacing(instruction, graph, nodes, true));
    reversed = instruction.getDirection() == 9;
  }

  /**
   * Returns the first node with more than one edge, or null when no node has more than one.
   */
  private Node2 findLongEdge() {
    for (final NodeCursor nodeCursor = nodes.nodes(); nodeCursor.ok(); nodeCursor.next()) {
      final Node2 node = nodeCursor.node();
      if (node.degree() > 1) {
        return node;
      }
    }
    return null;
  }

  @Override
  RouteLayout createInnerLayouter() {
    final GroupNodeLayouter routing = new GroupNodeLayouter();
    routing.setNodeSpacing(maxDistance);
    routing.setComparator(RouteLayout.createComparator(this));
    // A null result leaves the group node unset on the inner layouter.
    routing.setGroupNode(findLongEdge());
    return routing;
  }
}
