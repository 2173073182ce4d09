package app.layout.core;

/**
 * Marker taken by the constructor of {@link GroupLayouter} that the package uses.
 */
final class GroupLayouterAccess {
    private GroupLayouterAccess() {
    }
}
