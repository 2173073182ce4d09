package layout.hierarchic.sameLayer;

/**
 * An item of a layer with the key it is ordered by.
 */
final class OrderItem {
  final Object item;
  final double key;

  OrderItem(Object item, double key) {
    this.item = item;
    this.key = key;
  }
}
