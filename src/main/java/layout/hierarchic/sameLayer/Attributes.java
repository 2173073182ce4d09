package layout.hierarchic.sameLayer;

/**
 * The payload of an item: the key it is compared by.
 */
class Attributes {
  final Comparable key;

  Attributes(Comparable key) {
    this.key = key;
  }
}
