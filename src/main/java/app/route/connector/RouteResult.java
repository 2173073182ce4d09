package app.route.connector;

import java.util.ArrayList;

/**
 * The cells the routes of a request pass through, in path order.
 */
final class RouteResult {
  private final ArrayList points = new ArrayList();

  ArrayList getPoints() {
    return points;
  }
}
