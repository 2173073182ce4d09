package layout.core.partition;

import layout.hierarchic.sameLayer.Position;

/**
 * A row of a partition grid, at its position among the rows.
 */
public class GroupEntry {
  private final Position position;

  public GroupEntry(Position position) {
    this.position = position;
  }

  public Position getPosition() {
    return position;
  }
}
