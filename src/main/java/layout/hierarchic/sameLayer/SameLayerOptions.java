package layout.hierarchic.sameLayer;

/**
 * Switch the edge ordering steps test.
 */
final class SameLayerOptions {
  static boolean active;

  private SameLayerOptions() {
  }
}
