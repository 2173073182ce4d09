package app.layout.grouping;

import app.graph.IntMap;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.util.Maps;

/**
 * Orders nodes by the index of the layouter's group they are in; nodes of one group by the base
 * comparator.
 */
class GroupIndexComparator extends AbstractPathComparator {
  private final NodeMap groupIndex;

  GroupIndexComparator(AbstractGroupLayouter layouter) {
    this.groupIndex = buildGroupIndex(layouter);
  }

  public int compare(Object o1, Object o2) {
    int result = groupIndex.getInt(o1) - groupIndex.getInt(o2);
    return result != 0 || getComparator() == null ? result : getComparator().compare(o1, o2);
  }

  /**
   * The index of each member's group.
   */
  static NodeMap buildGroupIndex(AbstractGroupLayouter layouter) {
    IntMap result = Maps.createIntMap();
    for (int i = 0; i < layouter.groups.size(); i++) {
      for (NodeCursor nc = ((NodeGroup) layouter.groups.get(i)).nodeIterator(); nc.ok(); nc.next()) {
        result.setInt(nc.node(), i);
      }
    }
    return result;
  }
}
