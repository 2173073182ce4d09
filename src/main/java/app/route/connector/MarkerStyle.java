package app.route.connector;

/**
 * Marks the box of a port marker in a {@link LayoutSink}: a small box at the port an edge end
 * uses, from which the route of the edge starts or at which it ends.
 */
final class MarkerStyle {
}
