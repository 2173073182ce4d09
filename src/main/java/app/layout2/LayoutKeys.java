package app.layout2;

/**
 * Keys of the data the layered layout reads.
 */
public final class LayoutKeys {
  /**
   * Edge provider of numbers: the weight of the edge in the layering, whose sign gives the
   * direction the edge should point: down for a positive weight, up for a negative one. Edges of
   * weight 0 have no direction.
   */
  public static final Object EDGE_WEIGHT = "HierarchicLayouter.EDGE_DIRECTION_DPKEY";

  private LayoutKeys() {
  }
}
