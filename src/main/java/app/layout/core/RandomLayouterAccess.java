package app.layout.core;

/**
 * Marker taken by the constructor of {@link RunnableTask} that the package uses.
 */
final class RandomLayouterAccess {
    private RandomLayouterAccess() {
    }
}
