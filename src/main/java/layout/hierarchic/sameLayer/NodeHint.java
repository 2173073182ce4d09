package layout.hierarchic.sameLayer;

/**
 * A hint for where a node goes, handed down a group tree.
 */
final class NodeHint {
  final Object value;

  NodeHint(Object value) {
    this.value = value;
  }
}
