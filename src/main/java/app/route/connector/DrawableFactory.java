package app.route.connector;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the drawables of a route from its path.
 */
final class DrawableFactory {
  private DrawableFactory() {
  }

  /**
   * Adds one drawable per item of the path, with the given style, to the list, or to a new list
   * when it is null, and returns the list.
   */
  static List create(EdgePath path, RouteEdge edge, PathStyle style, List drawables) {
    List result = drawables != null ? drawables : new ArrayList();
    for (int i = 0; i < path.size(); i++) {
      result.add(new RouteDrawable(path.get(i), style));
    }
    return result;
  }
}
