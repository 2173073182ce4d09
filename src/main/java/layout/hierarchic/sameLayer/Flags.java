package layout.hierarchic.sameLayer;

/**
 * Switch the routing steps test in their loops.
 */
final class Flags {
  static boolean abort;

  private Flags() {
  }
}
