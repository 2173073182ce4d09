package app.layout.grouping;

import app.layout.Layouter;

/**
 * Arranges the connected components of a graph in rows, each keeping its inner layout; the style
 * is the arrangement mode of the component layouter.
 */
public class PartitionLayouter extends Layouter {
  /**
   * The components are arranged in their order.
   */
  public static final byte DEFAULT_STYLE = 1;

  public PartitionLayouter(byte style) {
    setMode(style);
  }
}
