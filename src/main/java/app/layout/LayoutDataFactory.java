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

    /**
     * The box a label with the given box takes when it is handed to an edge with the given center
     * point, end node boxes and length. Label boxes are absolute, so the box stays where it is.
     */
    public default Geometry createGeometry(Geometry box, app.geom.Point2D2 edgeCenter, NodeLayout source,
      NodeLayout target, double length)
      {
        return new Geometry(box);
      }

    public default Geometry createGeometry(Geometry box, app.geom.Point2D2 edgeCenter, NodeLayout source,
      NodeLayout target)
      {
        return new Geometry(box);
      }
  }
