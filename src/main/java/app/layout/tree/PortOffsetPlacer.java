package app.layout.tree;

import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;

/**
 * This assigner places ports on a node contour.
 */
class PortOffsetPlacer implements PortAssigner
{
  /**
   * Unknown side codes end in north placement. Unknown alignments use equal steps from left to
   * right.
   */
  static final byte SIDE_FIRST = 0;
  static final byte SIDE_SECOND = 1;
  static final byte SIDE_THIRD = 2;
  static final byte SIDE_FOURTH = 3;  
  
  static final byte ALIGN_FIRST = 0;
  static final byte ALIGN_SECOND = 1;
  static final byte ALIGN_THIRD = 2;
  static final byte ALIGN_FOURTH = 3;

  private final byte side;
  private final byte alignment;
  
  
  /**
   * Creates a new PortOffsetPlacer.
   */
  PortOffsetPlacer(byte side, byte alignment)
  {
    this.side = side;
    this.alignment = alignment;
  }

  /**
   * Visits the given node and places its ports. The in-port is placed in the frame of the
   * parent's placer, which the node was placed in, and the out-ports in the frame of the node's
   * placer; both are then turned into the graph's frame.
   */
  public void placePorts(AbstractGraphLayout graph, Node2 node)
  {
    PlacementConfig config = configOf(graph, node);
    NodeExtent ne = new NodeExtent(config.getOffset(), graph.getNodeBox(node));
    
    // Only the first incoming edge gets a target port. Further incoming edges keep their points.
    if (node.getInDegree() > 0)
    {
      Edge edge = node.getFirstInEdge();
      PlacementConfig parentConfig = configOf(graph, edge.getSourceNode());
      placeOnSide(node, graph, new NodeExtent(parentConfig.getOffset(), graph.getNodeBox(node)));
      graph.setTargetPoint(edge, toGraph(graph.getTargetPoint(edge), parentConfig));
    }
    if (node.getOutDegree() > 0)
    {
      placeAlongSide(node, graph, ne);
      for (EdgeCursor ec = node.getOutEdges(); ec.valid(); ec.next())
      {
        graph.setSourcePoint(ec.edge(), toGraph(graph.getSourcePoint(ec.edge()), config));
      }
    }
  }
  
  
  /**
   * The config of the node's placer.
   */
  private static PlacementConfig configOf(AbstractGraphLayout graph, Node2 node)
  {
    NodePlacer placer =
      (NodePlacer) graph.getDataProvider(PlacementContext.PLACER_KEY).get(node);

    // The default config is used when the placer is not an AbstractNodePlacer, including when it
    // is null.
    PlacementConfig config = PlacementConfig.DEFAULT;
    if (placer instanceof AbstractNodePlacer)
    {
      config = ((AbstractNodePlacer) placer).getPlacementConfig();
    }
    return config;
  }
  
  
  /**
   * The point, given in the frame of the config, in the graph's frame.
   */
  private static Point2D2 toGraph(Point2D2 point, PlacementConfig config)
  {
    Point2 p = Point2.of(point.getX(), point.getY()).transform(config.inverse());
    return new Point2D2(p.coord(0), p.coord(1));
  }
  
  
  public void assignPorts(AbstractGraphLayout graph, Node2 node)
  {
    placePorts(graph, node);
  }
  
  
  /**
   * Places the target port of the first incoming edge on the side of the node.
   */
  protected void placeOnSide(Node2 node, AbstractGraphLayout graph, NodeExtent ne)
  {
    int mask = AbstractNodePlacer.mask;
    
    Edge edge = node.getFirstInEdge();
    byte effectiveSide = side;
    
    // The target side alternates by this edge's position among the source's out-edges. Example:
    // the first and third edges go east, the second goes west.
    if (SIDE_FOURTH == effectiveSide)
    {
      // alternate between east and west by the position of the edge among the source's edges
      Node2 sndNodeSrc = edge.getSourceNode();
      boolean east = true;
      
      for (EdgeCursor edgeCursor = sndNodeSrc.getOutEdges(); edgeCursor.valid(); edgeCursor.next())
      {
        Edge snEdge = edgeCursor.edge();
        if (mask != 0)
        {
          east = false;
          break;
        }
        if (snEdge.getTargetNode() == node)
        {
          break;
        }
        east = !east;
      }
      
      effectiveSide = east ? SIDE_SECOND : SIDE_THIRD;
    }

    // SIDE_FIRST reaches the north placement below.
    switch (effectiveSide)
    {
      case SIDE_SECOND:
        // place on east
        graph.setTargetPoint(edge, new Point2D2(ne.getWidth() * 0.5d, 0.0d));
        if (mask == 0)
        {
          return;
        }
        // fall through
      case SIDE_THIRD:
        // place on west
        graph.setTargetPoint(edge, new Point2D2(-ne.getWidth() * 0.5d, 0.0d));
        if (mask == 0)
        {
          return;
        }
        break;
      default:
        break;
    }
    
    // place on north
    graph.setTargetPoint(edge, new Point2D2(0.0d, -ne.getHeight() * 0.5d));
  }


  /**
   * Places the source ports of the outgoing edges according to the alignment.
   */
  protected void placeAlongSide(Node2 node, AbstractGraphLayout graph, NodeExtent ne)
  {
    int mask = AbstractNodePlacer.mask;
    
    // All outgoing edges share one Point2D2 instance in the middle of the south side.
    if (ALIGN_FIRST == alignment)
    {
      // all ports in the middle of the south side
      Point2D2 point = new Point2D2(0.0d, ne.getHeight() * 0.5d);
      EdgeCursor ec = node.getOutEdges();
      do
      {
        if (!ec.valid())
        {
          return;
        }
        graph.setSourcePoint(ec.edge(), point);
        ec.next();
      }
      while (mask == 0);
    }
    
    if (ALIGN_FOURTH == alignment)
    {
      // ports alternating from the left and the right end
      int count = node.getOutDegree();
      double offset = ne.getWidth();
      double left = -offset * 0.5d;
      double right = offset * 0.5d;
      // The width is split into count + 1 gaps. Even indices step in from the left and odd ones
      // from the right. Example: width 100 and three edges give -25, 25, then 0.
      double elementWidth = offset / (count + 1);
      double yPos = ne.getHeight() * 0.5d;
      
      int index = 0;
      EdgeCursor out = node.getOutEdges();
      do
      {
        if (!out.valid())
        {
          return;
        }
        if (index % 2 == 0)
        {
          graph.setSourcePoint(out.edge(), new Point2D2(left + (index / 2 + 1) * elementWidth, yPos));
        }
        if (index % 2 != 0 || mask != 0)
        {
          graph.setSourcePoint(out.edge(), new Point2D2(right - ((index + 1) / 2) * elementWidth, yPos));
        }
        index++;
        out.next();
      }
      while (mask == 0);
    }
    
    // ports in equal steps, from right to left for ALIGN_THIRD
    int count = node.getOutDegree();
    double offset = ne.getWidth();
    double xStep = -offset * 0.5d;
    // Example: width 100 and three edges give a step of 25 and x = -25, 0, 25. ALIGN_THIRD flips
    // the signs to 25, 0, -25.
    double elementWidth = offset / (count + 1);
    
    if (ALIGN_THIRD == alignment)
    {
      xStep *= -1.0d;
      elementWidth *= -1.0d;
    }
    
    double yPos = ne.getHeight() * 0.5d;
    int index = 1;
    EdgeCursor out = node.getOutEdges();
    while (out.valid())
    {
      graph.setSourcePoint(out.edge(), new Point2D2(xStep + index * elementWidth, yPos));
      index++;
      out.next();
      if (mask != 0)
      {
        break;
      }
    }
  }
}
