package layout.core.hierarchic;

import app.layout.Keys;
import layout.hierarchic.sameLayer.Position;

/**
 * Keys of the data a layered layout reads besides the common layout keys.
 */
public final class LayoutKeys {
  /**
   * Edge provider of numbers: the least number of layers between the ends of an edge. An edge of 0
   * may have both ends in one layer.
   */
  public static final Object LAYER_KEY = "HierarchicLayouter.EDGE_LAYER_SPAN_DPKEY";

  /**
   * Node provider of {@link Position}s; nodes with positions keep their order.
   */
  public static final Object ORDER_KEY = Keys.ORDER_KEY;

  private LayoutKeys() {
  }
}
