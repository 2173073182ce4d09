package app.graph.layout;

import app.layout.Port;

/**
 * The outcome of matching an edge end against its port candidates and the ports of its node:
 * valid unless candidates were given and none matched, with the matching port if any.
 */
class PlacementResult {
  private final boolean valid;
  private final Port port;

  PlacementResult(boolean valid, Port port) {
    this.valid = valid;
    this.port = port;
  }

  /**
   * Whether a port matched.
   */
  boolean isSatisfied() {
    return port != null;
  }

  /**
   * Whether there was any option to match: false only for an end without candidates and ports.
   */
  boolean isOk() {
    return !valid || port != null;
  }

  static boolean isValid(PlacementResult result) {
    return result.valid;
  }
}
