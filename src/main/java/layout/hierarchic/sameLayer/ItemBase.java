package layout.hierarchic.sameLayer;

/**
 * An item whose kind code is given when it is made.
 */
class ItemBase extends ElementAccessor {
  private final byte kind;
  final Descriptor descriptor;

  ItemBase(byte kind, Payload payload, Attributes attributes, Descriptor descriptor) {
    super(payload, attributes);
    this.kind = kind;
    this.descriptor = descriptor != null ? descriptor : Descriptor.DEFAULT;
  }

  public byte getKind() {
    return kind;
  }
}
