package app.layout;

import app.geom.Geometry;
import app.graph.ItemList;

/**
 * Builds edge geometry and port paths from an edge's bends and the layouts of its two end nodes.
 */
public interface LayoutDataFactory
  {
    public Object getKey();

    public Geometry createEdgeRoute(app.geom.Bounds positions, EdgeBends route, NodeLayout source, NodeLayout target, Object key);

    public ItemList createPortEdges(BlockRecord ids, EdgeBends route, NodeLayout source, NodeLayout target);

    public Object resolveRoute(Geometry key, EdgeBends route, NodeLayout source,
      NodeLayout target);
  }
