package layout.hierarchic.sameLayer;

/**
 * Switches the layering steps test in their loops.
 */
final class Toggles {
  static boolean flag;

  private Toggles() {
  }
}
