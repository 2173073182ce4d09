package layout.core.partition;

import java.util.List;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;

/**
 * The partition of a graph into cells, registered under {@link #KEY}: its members, in order, and
 * per node the cell ({@link #GROUP_KEY}) and the members it spans ({@link #MEMBERS_KEY}).
 */
public class GroupState {
  public static final Object KEY = "HierarchicLayouter.PARTITION_DPKEY";

  /**
   * Node provider of the cell of each node; nodes of different cells are kept apart.
   */
  public static final Object GROUP_KEY = "HierarchicLayouter.PARTITION_CELL_DPKEY";

  /**
   * Node provider of {@link GroupLayers}: the members a node spans.
   */
  public static final Object MEMBERS_KEY = "HierarchicLayouter.PARTITION_MEMBERS_DPKEY";

  private final List members;

  public GroupState(List members) {
    this.members = members;
  }

  /**
   * The partition of the graph, or null.
   */
  public static GroupState find(AbstractGraphLayout graph) {
    NodeMap map = graph.getDataProvider(KEY);
    return map == null ? null : (GroupState) map.get(graph);
  }

  public List getMembers() {
    return members;
  }
}
