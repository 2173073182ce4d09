package app.route.connector;

import app.geom.DoubleRect;

/**
 * A reserved label box in a {@link LayoutSink}, with the cost factor for crossing it.
 */
final class LabelEntry {
  private final double cost;
  private final DoubleRect box;

  LabelEntry(Object label, double cost, DoubleRect box) {
    this.cost = cost;
    this.box = box;
  }

  static DoubleRect boxOf(LabelEntry entry) {
    return entry.box;
  }

  static double costOf(LabelEntry entry) {
    return entry.cost;
  }
}
