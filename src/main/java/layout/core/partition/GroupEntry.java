package layout.core.partition;

import layout.hierarchic.sameLayer.Position;

/**
 * A member of a partition, at a position among the members.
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
