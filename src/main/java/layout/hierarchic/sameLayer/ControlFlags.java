package layout.hierarchic.sameLayer;

/**
 * Switch the node and edge moving steps test.
 */
final class ControlFlags {
  static boolean continueFlow;

  private ControlFlags() {
  }
}
