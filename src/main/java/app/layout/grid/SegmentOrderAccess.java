package app.layout.grid;

/**
 * Marker argument that selects a package constructor; it carries nothing.
 */
final class SegmentOrderAccess {
  private SegmentOrderAccess() {
  }
}
