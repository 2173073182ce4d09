package app.layout.grid;

/**
 * A routing callback that hands the routing on to another callback.
 */
abstract class RoutingWrapper implements RoutingCallback {
  abstract RoutingCallback getDelegate();
}
