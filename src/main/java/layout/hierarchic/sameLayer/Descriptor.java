package layout.hierarchic.sameLayer;

/**
 * How a node or edge takes part in the layering. Nodes of kind 0 and 2 are left out of their
 * group's layering and layered after it, edges of a kind other than 1 are left out.
 */
final class Descriptor {
  static final Descriptor DEFAULT = new Descriptor((byte) 1);

  final byte kind;

  Descriptor(byte kind) {
    this.kind = kind;
  }
}
