package app.layout;

import java.util.HashMap;

import app.geom.Geometry;
import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.Node2;
import app.graph.NodeMap;

/**
 * A {@link LayoutStage} implementation that runs its delegate and afterwards moves the source and target
 * end points of edges as proposed by the {@link PortAdjuster} instances registered at the graph.
 * Bends are inserted where needed to keep the former end point on the path, and the geometries of
 * affected block records are updated accordingly.
 */
public class EdgeAvoidanceStage extends DelegatingLayoutStage implements LayoutStage
{

  /**
   * Edges whose block record geometries were recorded before their end points were moved.
   */
  private EdgeGroup pendingEdges;
  /**
   * Recorded geometries per block record; processed edges are stored with a <code>null</code> value.
   */
  private HashMap routeCache;
  /**
   * Maximum coordinate difference for two points to be regarded as equal.
   */
  protected double tolerance = 0.2;

  /**
   * Creates a new EdgeAvoidanceStage instance. No delegated layout stage or <code>AbstractGraphLayout</code>
   * instance is specified.
   */
  public EdgeAvoidanceStage()
  {
    this( null );
  }

  /**
   * Creates a new EdgeAvoidanceStage instance that uses the specified layout stage
   * as an algorithm that is applied before the conversion is done.
   * @param coreStage the stage to delegate to when applying the {@link #doLayout(AbstractGraphLayout)} or
   * {@link #canLayout(AbstractGraphLayout)} methods.
   */
  public EdgeAvoidanceStage(final Keys coreStage)
  {
    super( coreStage );
  }

  public boolean canLayout(final AbstractGraphLayout graph)
  {
    // Unlike canLayoutDelegate, a null graph is rejected even when no delegate is set.
    return graph != null && ( getDelegate() == null || getDelegate().canLayout( graph ) );
  }

  /**
   * Performs the core layout and afterwards adjusts the edge end points.
   * @param graph the graph to be laid out
   */
  public void doLayout(final AbstractGraphLayout graph)
  {
    //calculate positions
    final Keys delegate = getDelegate();
    if ( delegate != null )
    {
      // The delegate runs first, so the adjusters work on the final node positions and bends.
      delegate.doLayout( graph );
    }

    //process edge ends
    adjustEdgeEnds( graph );

    //update the recorded edge paths
    applyEdgePaths( graph );
  }

  /**
   * Modifies the different edge end points of the currently processed graph. The end points can
   * be modified by a <code>PortAdjuster</code> instance contained in the graph's data maps.
   * If no infos for conversion are provided, no modifications are applied.
   */
  protected void adjustEdgeEnds(final AbstractGraphLayout graph)
  {
    final boolean GUARD = AbstractGraphLayout.controlFlag != 0;

    NodeMap sourceAdjuster = graph.getDataMap( PortAdjuster.SOURCE_ADJUSTER_KEY );
    NodeMap targetAdjuster = graph.getDataMap( PortAdjuster.TARGET_ADJUSTER_KEY );
    NodeMap sourcePortConstraint = graph.getDataMap( PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY );
    NodeMap targetPortConstraint = graph.getDataMap( PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY );

    PortAdjuster adjuster;
    // Both ends of an edge share one bend list. Bends inserted for the source end shift the
    // indices that the target step reads.
    for ( EdgeCursor ec = graph.getEdgeCursor(); ec.valid(); ec.next() )
    {
      final Edge edge = ec.current();
      final EdgeBends bends = graph.getEdgeLayout( edge );
      //adjust source end if requested
      adjuster = null;
      if ( sourceAdjuster != null && !isFixedNode( sourcePortConstraint, edge ) )
      {
        adjuster = (PortAdjuster) sourceAdjuster.get( edge );
      }
      if ( adjuster != null )
      {
        final Node2 node = edge.getSourceNode();
        Point2D2 firstBendPos;
        // The first bend, or the target point for a straight edge, fixes the direction of the
        // first segment that is passed to the adjuster.
        if ( bends.getBendCount() > 0 )
        {
          firstBendPos = bends.getBend( 0 );
          if ( GUARD )
          {
            firstBendPos = graph.getAbsoluteTargetPoint( edge );
          }
        }
        else
        {
          firstBendPos = graph.getAbsoluteTargetPoint( edge );
        }

        {
          Point2D2 sourcePos = graph.getAbsoluteSourcePoint( edge );
          // This is the direction from the reference point toward the source, normalized below.
          // For example, source (10,0) and bend (0,0) give length 10 and unit vector (1,0).
          double w = sourcePos.x - firstBendPos.x;
          double h = sourcePos.y - firstBendPos.y;
          double length = Math.sqrt( w * w + h * h );
          double EPSILON = 0.001;
          // An end closer than EPSILON to its reference point gives no usable direction, so the
          // end is left as it is.
          if ( length > EPSILON )
          {
            w /= length;
            h /= length;
            Point2D2 ptPortCenter = graph.getCenter( node );
            // The adjuster gets the end point relative to the node center and returns an offset
            // from that center. A null result means no change.
            Point2D2 ptEnd = adjuster.adjust( graph.getNodeLayout( node ), sourcePos.x - ptPortCenter.x,
                                          sourcePos.y - ptPortCenter.y, w, h );
            if ( ptEnd != null )
            {
              // A proposed end within tolerance of the current one is ignored, so no bend is added
              // and no path is recorded.
              if ( !isNear( ptPortCenter.x + ptEnd.x, ptPortCenter.y + ptEnd.y, sourcePos.x, sourcePos.y ) )
              {
                // Geometries must be recorded while the path is still the one the labels were
                // placed on, that is, before a bend is inserted and before setSourcePoint.
                recordEdgePaths( graph, edge );
                shift:
                {
                  // keep the old source point as first bend unless it lies on the new first segment
                  if ( Math.abs( h * ( ptPortCenter.x + ptEnd.x - firstBendPos.x )
                                 - w * ( ptPortCenter.y + ptEnd.y - firstBendPos.y ) ) > EPSILON )
                  {
                    // Appending grows the list by one. The loop then moves every bend one slot
                    // back so that the old source point can take index 0.
                    bends.addCoordinates( sourcePos.x, sourcePos.y );
                    // Running from the last index down copies each bend before its slot is
                    // overwritten.
                    for ( int i = bends.getBendCount() - 1; i > 0; --i )
                    {
                      final Point2D2 point = bends.getBend( i - 1 );
                      bends.setBend( i, point.x, point.y );
                      if ( GUARD )
                      {
                        break shift;
                      }
                    }
                    bends.setBend( 0, sourcePos.x, sourcePos.y );
                  }
                }

                // The offset is stored as returned, relative to the node center.
                graph.setSourcePoint( edge, ptEnd );
              }
            }
          }
        }
      }
      //adjust target end if requested
      adjuster = null;
      if ( targetAdjuster != null && !isFixedNode( targetPortConstraint, edge ) )
      {
        adjuster = (PortAdjuster) targetAdjuster.get( edge );
      }
      if ( adjuster != null )
      {
        final Node2 node = edge.getTargetNode();
        Point2D2 prevBendPos;
        if ( bends.getBendCount() > 0 )
        {
          // This mirrors the source case: the last bend, or the source point for a straight edge,
          // fixes the direction.
          prevBendPos = bends.getBend( bends.getBendCount() - 1 );
          if ( GUARD )
          {
            prevBendPos = graph.getAbsoluteSourcePoint( edge );
          }
        }
        else
        {
          prevBendPos = graph.getAbsoluteSourcePoint( edge );
        }

        {
          Point2D2 targetPos = graph.getAbsoluteTargetPoint( edge );
          double w = targetPos.x - prevBendPos.x;
          double h = targetPos.y - prevBendPos.y;
          final double length = Math.sqrt( w * w + h * h );
          final double EPSILON = .001;
          if ( length > EPSILON )
          {
            w /= length;
            h /= length;

            Point2D2 ptPortCenter = graph.getCenter( node );
            Point2D2 ptEnd = adjuster.adjust( graph.getNodeLayout( node ), targetPos.x - ptPortCenter.x,
                                          targetPos.y - ptPortCenter.y, w, h );
            if ( ptEnd != null )
            {
              if ( !isNear( ptPortCenter.x + ptEnd.x, ptPortCenter.y + ptEnd.y, targetPos.x, targetPos.y ) )
              {
                // Recording has to happen before a bend is inserted and before the target end
                // changes. An edge already recorded for its source end is not recorded again.
                recordEdgePaths( graph, edge );
                // keep the old target point as last bend unless it lies on the new last segment
                if ( Math.abs( h * ( ptPortCenter.x + ptEnd.x - prevBendPos.x )
                               - w * ( ptPortCenter.y + ptEnd.y - prevBendPos.y ) ) > EPSILON )
                {
                  // Appending makes the old target point the last bend, so no shifting is needed
                  // here.
                  bends.addCoordinates( targetPos.x, targetPos.y );
                }

                graph.setTargetPoint( edge, ptEnd );
              }
            }
          }
        }
      }

      if ( GUARD )
      {
        break;
      }
    }
  }

  /**
   * Both axes must differ by strictly less than tolerance. With the default 0.2, differences of
   * 0.1 and 0.19 are near, but 0.2 is not.
   */
  protected boolean isNear(final double x1, final double y1, final double x2, final double y2)
  {
    return Math.abs( x1 - x2 ) < tolerance && Math.abs( y1 - y2 ) < tolerance;
  }

  /**
   * Only FixableFlag values count. A null map, a missing entry or any other value type means not
   * fixed.
   */
  private static boolean isFixedNode(final NodeMap sourcePortConstraint, final Edge edge)
  {
    if( sourcePortConstraint != null && sourcePortConstraint.get( edge ) instanceof FixableFlag )
    {
      return ((FixableFlag) sourcePortConstraint.get( edge )).isFixed();
    }
    return false;
  }

  /**
   * This captures each block record's geometry once per edge, from the path before any end moved.
   * The null entry for the edge marks it as done, so the second end of the same edge does not
   * overwrite the first recording.
   */
  private void recordEdgePaths(final AbstractGraphLayout graph, final Edge edge)
  {
    final boolean GUARD = AbstractGraphLayout.controlFlag != 0;

    final BlockRecord[] records = graph.getBlockRecords( edge );
    if ( records == null )
    {
      // Edges without block records are neither cached nor marked.
      return;
    }
    if ( routeCache == null )
    {
      routeCache = new HashMap();
      pendingEdges = new EdgeGroup();
    }
    if ( routeCache.containsKey( edge ) )
    {
      return;
    }
    routeCache.put( edge, null );

    //construct subpaths
    for ( int i = 0; i < records.length; ++i )
    {
      final BlockRecord record = records[i];
      final Geometry geometry = record.getBox().createEdgeRoute( record.getGeometry().getSize(), graph.getEdgeLayout( edge ),
                                                           graph.getNodeLayout( edge.getSourceNode() ),
                                                           graph.getNodeLayout( edge.getTargetNode() ),
                                                           record.getModelParameter() );
      // The cache is keyed by record, so applyEdgePaths can find it again through getBlockRecords.
      routeCache.put( record, new Geometry( geometry ) );

      if ( GUARD )
      {
        return;
      }
    }
    pendingEdges.add( edge );
  }

  /**
   * Pending edges are rerouted from their recorded geometry and their final bends. routeCache and
   * pendingEdges are created together, so a null cache means nothing was recorded.
   */
  private void applyEdgePaths(final AbstractGraphLayout graph)
  {
    final boolean GUARD = AbstractGraphLayout.controlFlag != 0;

    if ( routeCache != null )
    {
      for ( final EdgeCursor ec = pendingEdges.cursor(); ec.valid(); ec.next() )
      {
        final Edge edge = ec.current();
        final BlockRecord[] records = graph.getBlockRecords( edge );
        if ( GUARD )
        {
          return;
        }
        if ( records == null )
        {
          continue;
        }

        //construct subpaths
        for ( int i = 0; i < records.length; ++i )
        {
          final BlockRecord record = records[i];
          final Geometry geometry = (Geometry) routeCache.get( record );
          record.setModelParameter( record.getBox().resolveRoute( geometry, graph.getEdgeLayout( edge ),
                                                         graph.getNodeLayout( edge.getSourceNode() ),
                                                         graph.getNodeLayout( edge.getTargetNode() ) ) );
          if ( GUARD )
          {
            break;
          }
        }
        if ( GUARD )
        {
          break;
        }
      }
    }
    // The state is cleared so that the next layout run starts with an empty cache.
    routeCache = null;
    pendingEdges = null;
  }
}
