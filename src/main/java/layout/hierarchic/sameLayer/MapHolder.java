package layout.hierarchic.sameLayer;

import app.graph.NodeMap;

/**
 * Holds the map a {@link DefaultingMapper} reads, which may be absent.
 */
final class MapHolder {
  private final NodeMap map;

  MapHolder(NodeMap map) {
    this.map = map;
  }

  static NodeMap getMap(MapHolder holder) {
    return holder.map;
  }
}
