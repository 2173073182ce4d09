package app.route.connector;

/**
 * A path given to a route edge in advance: the edge takes it instead of a new route, and its
 * drawables are made from it.
 */
class RouteListener extends EdgePath {
}
