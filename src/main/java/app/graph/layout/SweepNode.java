/*
 * Gathers routing state for one graph node: its key, groups of incoming, outgoing and further
 * edges, and an optional bucket and region point. SweepEdgeData records enter through addInEdge
 * and leave the outgoing group through removeOutEdge, using the cursor that addInEdge returned.
 * sortEdges orders the incoming and outgoing groups with one comparator. hasUniformRegion reads
 * target points through the node's owning layout.
 */
package app.graph.layout;

import java.util.Collection;
import java.util.Comparator;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.Node2;
import app.graph.PointCursor;
import app.geom.Point2D2;
import app.layout.AbstractGraphLayout;
import app.route.connector.RouterState;

/**
 * Routing record for a <code>Node</code>: a key, its incoming and outgoing edge lists,
 * a further edge list, a bucket of edges and a region point.
 */
class SweepNode
{

  private final Node2 node;
  private final Object key;
  private final EdgeGroup inEdges;
  private final EdgeGroup outEdges;
  private final EdgeGroup edges;
  private Collection bucket;
  private Point2D2 region;


  SweepNode(Node2 node, Object key)
  {
    this.node = node;
    this.key = key;
    edges = new EdgeGroup();
    // bucket and region stay null until setBucketOf, setRegion or setRegionOf assign them, so
    // their getters can return null.
    bucket = null;
    region = null;
    inEdges = new EdgeGroup();
    outEdges = new EdgeGroup();
  }

  Object getKey()
  {
    return key;
  }

  Node2 getNode()
  {
    return node;
  }

  EdgeGroup getEdges()
  {
    return edges;
  }

  Collection getBucket()
  {
    return bucket;
  }

  Point2D2 getRegion()
  {
    return region;
  }

  void setRegion(Point2D2 point)
  {
    region = point;
  }

  EdgeCursor inEdgeIterator()
  {
    return inEdges.edgeCursor();
  }

  EdgeCursor outEdgeIterator()
  {
    return outEdges.edgeCursor();
  }

  EdgeGroup getOutEdges()
  {
    return outEdges;
  }

  Edge firstOutEdge()
  {
    return outEdges.first();
  }

  /**
   *
   * Sort in- and outgoing edges according to <code>comparator</code>
   */
  void sortEdges(Comparator comparator)
  {
    inEdges.sort(comparator);
    outEdges.sort(comparator);
  }

  PointCursor addInEdge(Edge edge)
  {
    inEdges.add(edge);
    // The same edge goes into both groups, but only the outgoing position is returned.
    // removeOutEdge therefore drops it from outEdges while inEdges keeps it.
    return outEdges.insert(edge);
  }

  void removeOutEdge(PointCursor position)
  {
    outEdges.removeAt(position);
  }

  /**
   * Returns true if all incoming edges have the same absolute target point.
   */
  boolean hasUniformRegion()
  {
    boolean result, loopb;
    int debug_level = RouterState.debugLevel;

    // The node's owner must be an AbstractGraphLayout, or this cast throws ClassCastException.
    AbstractGraphLayout GraphLayout = (AbstractGraphLayout) node.getOwner();
    // The first incoming edge's target point is the reference, and the loop also compares that
    // edge with itself. Example: targets (3, 4), (3, 4), (3, 5) stop at the third with false.
    Point2D2 src_pt = BendAdjuster.copy( GraphLayout.getAbsoluteTargetPoint(this.inEdges.first()) );
    EdgeCursor ec = this.inEdges.edgeCursor();

    result = true;

    while(ec.valid())
    {
      Point2D2 at_pt = GraphLayout.getAbsoluteTargetPoint(ec.current());

      loopb = src_pt.equals(BendAdjuster.copy(at_pt));

      if(debug_level != 0)
      {
        result = loopb;
        break;
      }

      if(!loopb)
      {
        result = false;

        break;
      }

      ec.next();

      if(debug_level != 0)
        break;
    }

    return result;
  }

  public String toString()
  {
    return "[node=" + node + " id=" + key + "]";
  }

  static Point2D2 setRegionOf(SweepNode sweepNode, Point2D2 point) {
    return sweepNode.region = point;
  }

  static EdgeGroup edgesOf(SweepNode sweepNode) {
    return sweepNode.edges;
  }

  static Collection setBucketOf(SweepNode sweepNode, Collection collection) {
    return sweepNode.bucket = collection;
  }

}
