package layout.hierarchic.sameLayer;

/**
 * A switch registered on the graph for a layout run.
 */
final class LayoutFlag {
  private final boolean set;

  LayoutFlag(boolean set) {
    this.set = set;
  }

  boolean isSet() {
    return set;
  }
}
