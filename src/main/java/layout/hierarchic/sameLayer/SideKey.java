package layout.hierarchic.sameLayer;

/**
 * A side of a node and the value it is ranked by.
 */
final class SideKey {
  final byte side;
  final double value;

  SideKey(byte side, double value) {
    this.side = side;
    this.value = value;
  }
}
