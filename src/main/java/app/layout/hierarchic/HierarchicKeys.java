package app.layout.hierarchic;

/**
 * Keys of data a layered layout of grouped graphs reads.
 */
public final class HierarchicKeys {
  /**
   * Node provider: nodes with a value here are layered with their group even when their layout
   * descriptor would leave them out.
   */
  public static final Object EXCLUDED_NODES_KEY = "HierarchicLayouter.EXCLUDED_NODES_DPKEY";

  private HierarchicKeys() {
  }
}
