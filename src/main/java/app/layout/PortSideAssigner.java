package app.layout;

import app.geom.GeometryUtil;
import app.geom.PathSegment;
import app.geom.Point2D2;
import app.geom.PointList;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeMap;
import app.graph.Node2;

/**
 * Helper class that computes the port sides of edges in a layout graph.
 */
public class PortSideAssigner
{
  /**
   * Computes the side of the end node at which the edge path leaves or enters it.
   * <p>
   * The node bounds, enlarged by 2 on each side, are tested against the first or
   * last segment of the edge path.
   * </p>
   *
   * @param layout the graph to be processed
   * @param selectedEdge the edge whose port side is computed
   * @param onSourceNode whether the source port side or the target port side is to be computed
   * @param isFlipped    the flipped property of the returned flag
   * @return <code>FixableFlag.of( side, isFlipped )</code> for the first side crossed by the segment,
   *         or side 0 if none is crossed
   */
  public FixableFlag computeSide( AbstractGraphLayout layout, Edge selectedEdge, boolean onSourceNode,
                                  boolean isFlipped )
  {
    PathSegment ps;
    Node2 keyNode;
    if(onSourceNode)
    {
      keyNode = selectedEdge.getSourceNode();
    }
    else
    {
      keyNode = selectedEdge.getTargetNode();
    }
    // The box is enlarged by 2 on each side so that a path starting or ending right on the node
    // border still crosses its outline. Example: x 10, y 20, width 30, height 40 give the box 8 to
    // 42 by 18 to 62.
    double keyX = layout.getX(keyNode) - 2;
    double keyY = layout.getY(keyNode) - 2;
    double keyRx = keyX + layout.getWidth(keyNode) + 4;
    double keyRy = keyY + layout.getHeight(keyNode) + 4;

    PointList path = layout.getEdgePathWithEnds(selectedEdge);
    // The source side tests the first segment and the target side the last one.
    if(onSourceNode)
    {
      ps = path.get(0);
    }
    else
    {
      ps = path.get(path.segmentCount() - 1);
    }

    Point2D2 start = ps.getStart();
    Point2D2 end = ps.getEnd();

    // Box edges are tested in a fixed order: min-x edge gives 8, min-y edge 1, max-y edge 2, max-x
    // edge 4. A segment crossing two edges, such as through a corner, gets the first match.
    if(GeometryUtil.intersectsSegment(keyX, keyY, keyX, keyRy, start.x, start.y, end.x, end.y))
    {
      return FixableFlag.of((byte) 8, isFlipped);
    }
    else if(GeometryUtil.intersectsSegment(keyX, keyY, keyRx, keyY, start.x, start.y, end.x, end.y))
    {
      return FixableFlag.of((byte) 1, isFlipped);
    }
    else if(GeometryUtil.intersectsSegment(keyRx, keyRy, keyX, keyRy, start.x, start.y, end.x, end.y))
    {
      return FixableFlag.of((byte) 2, isFlipped);
    }
    else if(GeometryUtil.intersectsSegment(keyRx, keyRy, keyRx, keyY, start.x, start.y, end.x, end.y))
    {
      return FixableFlag.of((byte) 4, isFlipped);
    }

    // Side 0 when the segment crosses no box edge, for example when it lies wholly inside or
    // wholly outside the enlarged box.
    return FixableFlag.of((byte) 0, isFlipped);
  }


  /**
   * Computes the source and target port sides of every edge of the specified graph.
   *
   * @param layout the graph to assign port sides for
   * @param sourcePortSides receives the source port side of each edge
   * @param targetPortSides receives the target port side of each edge
   */
  public void assignSides( AbstractGraphLayout layout, EdgeMap sourcePortSides, EdgeMap targetPortSides )
  {
    // Uses the graph's own edge order, with flipped false for both ends.
    assignSidesInOrder(layout, layout.getEdgeCursor(), sourcePortSides, false, targetPortSides, false);
  }

  /**
   * Computes the source and target port sides of the edges of the given cursor.
   *
   * @param layout the graph to assign port sides for
   * @param edgeOrder the edges to process
   * @param sourcePortSides receives the source port side of each edge
   * @param flipSourceSides          the flipped property of the source port sides
   * @param targetPortSides receives the target port side of each edge
   * @param flipTargetSides          the flipped property of the target port sides
   */
  public void assignSidesInOrder(AbstractGraphLayout layout, EdgeCursor edgeOrder, EdgeMap sourcePortSides,
                                 boolean flipSourceSides, EdgeMap targetPortSides, boolean flipTargetSides)
  {
    // The given cursor is consumed and is left at its end.
    for(EdgeCursor ec = edgeOrder; ec.ok(); ec.next())
    {
      Edge e = ec.edge();
      FixableFlag fc = computeSide(layout, e, true, flipSourceSides);
      sourcePortSides.set(e, fc);
      fc = computeSide(layout, e, false, flipTargetSides);
      targetPortSides.set(e, fc);
    }
  }
}
