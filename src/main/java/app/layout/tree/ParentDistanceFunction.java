package app.layout.tree;

import app.graph.Edge;
import app.graph.IntMap;
import app.util.ForwardingMap;

/**
 * Returns the preferred length of an edge:
 * 1.0 for edges marked as tree edges, 10.0 for all others.
 */
class ParentDistanceFunction extends ForwardingMap
{
  ParentDistanceFunction(IntMap node2MultiParentRep)
  {
    this.node2MultiParentRep = node2MultiParentRep;
  }


  public double getDouble(Object o)
  {
    // Tree-marked edges get a preferred length ten times shorter than other edges. The key must be
    // an Edge.
    return GroupBorderRouter.isTreeMarked((Edge) o, node2MultiParentRep) ?
           1.0 : 10.0;
  }


  private final IntMap node2MultiParentRep;
}
