package layout.hierarchic.sameLayer;

/**
 * The object an item stands for.
 */
final class Payload {
  final Object value;

  Payload(Object value) {
    this.value = value;
  }
}
