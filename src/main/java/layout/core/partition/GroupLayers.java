package layout.core.partition;

import java.util.List;

/**
 * The members of a partition that a node spans.
 */
public class GroupLayers {
  private final List entries;

  public GroupLayers(List entries) {
    this.entries = entries;
  }

  /**
   * The {@link GroupEntry}s of the members.
   */
  public List getEntries() {
    return entries;
  }
}
