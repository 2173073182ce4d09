package app.route.connector;

import java.util.ArrayList;

/**
 * The path a route takes, as the items it passes in order from its start to its end.
 */
class EdgePath {
  private final ArrayList items = new ArrayList();

  ArrayList getItems() {
    return items;
  }

  int size() {
    return items.size();
  }

  PathSegment get(int index) {
    return (PathSegment) items.get(index);
  }

  void add(PathSegment item) {
    items.add(item);
  }
}
