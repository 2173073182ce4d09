package layout.core.partition;

import java.util.List;

/**
 * The rows of a partition grid that a node spans.
 */
public class GroupLayers {
  /**
   * Node provider of the GroupLayers of each node.
   */
  public static final Object KEY = "HierarchicLayouter.PARTITION_ROWS_DPKEY";

  private final List entries;

  public GroupLayers(List entries) {
    this.entries = entries;
  }

  /**
   * The {@link GroupEntry}s of the rows.
   */
  public List getEntries() {
    return entries;
  }
}
