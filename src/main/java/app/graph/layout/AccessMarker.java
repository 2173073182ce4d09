package app.graph.layout;

/**
 * Parameter type of the package constructors that are called with null only.
 */
final class AccessMarker {
  private AccessMarker() {
  }
}
