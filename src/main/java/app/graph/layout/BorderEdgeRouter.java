package app.graph.layout;

import app.graph.IntMap;
import app.graph.NodeMap;

/**
 * Tells the GroupNodeRouterStage which edges are selected while the groups are hidden: the
 * selection of {@link SelectedEdgeFilter} without the test for an end at a group.
 */
class BorderEdgeRouter extends SelectedEdgeFilter {
  BorderEdgeRouter(GroupNodeRouterStage outer, byte origSOA, NodeMap selOrigDP, NodeMap selNodesDP,
                   IntMap groupBorderMap) {
    super(outer, origSOA, selOrigDP, selNodesDP, groupBorderMap, null);
  }
}
