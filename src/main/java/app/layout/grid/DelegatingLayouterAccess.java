package app.layout.grid;

/**
 * Marker argument that selects a package constructor; it carries nothing.
 */
final class DelegatingLayouterAccess {
  private DelegatingLayouterAccess() {
  }
}
