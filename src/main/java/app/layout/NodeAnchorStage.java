package app.layout;

import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.EdgeMap;
import app.graph.ItemList;
import app.graph.Node2;
import app.graph.NodeMap;
import app.util.Maps;

/**
 * A {@link LayoutStage} implementation that explicitely resolves anchoring positions of source
 * and target node fixed edge end points. The end points of edges flagged as fixed by the port
 * constraint data maps are restored relative to their nodes after the delegate has run.
 */
public class NodeAnchorStage extends DelegatingLayoutStage
{
  private boolean useBends = true;

  /**
   * Creates a new NodeAnchorStage instance. 
   * No delegated layout stage or <code>AbstractGraphLayout</code> instance is specified.
   */
  public NodeAnchorStage()
  {
  }

  /**
   * Creates a new NodeAnchorStage instance that uses the specified layout stage
   * as an algorithm that is applied before anchoring is restored. 
   * @param coreStage the stage that copes with the actual layout and will be called in
   * {@link #doLayout(AbstractGraphLayout)}.
   */
  public NodeAnchorStage(final Keys coreStage)
  {
    super( coreStage );
  }

  /**
   * Specifies whether this stage uses {@link EdgeRoute#setSourceEnd(Point2D2) source}
   * and {@link EdgeRoute#setTargetEnd(Point2D2) target ends} of
   * {@link EdgeRoute edge path descriptors} to fix
   * the user defined anchoring points. If this mode is switched off,
   * the {@link AbstractGraphLayout#setSourcePoint(app.graph.Edge, Point2D2) endpoints}
   * of the edges are modified instead.
   * @return <code>true</code> if {@link EdgeRoute} descriptors
   * are used, <code>false</code> otherwise. The default value is <code>true</code>.
   * @see #setUseBends(boolean)
   */
  public boolean getUseBends()
  {
    return useBends;
  }
  
  /**
   * Specifies whether to use {@link EdgeRoute edge path descriptors} to modify
   * {@link EdgeRoute#setSourceEnd(Point2D2) source}
   * and {@link EdgeRoute#setTargetEnd(Point2D2) target ends} of the
   * edge path descriptor instead of the
   * {@link AbstractGraphLayout#setSourcePoint(app.graph.Edge, Point2D2) endpoints}
   * of the edges themselves.
   * @param useBends <code>true</code> if the ends should be stored in the path descriptor,
   * <code>false</code> if directly on the edges.
   * @see #getUseBends()
   */
  public void setUseBends(final boolean useBends)
  {
    this.useBends = useBends;
  }

  public boolean canLayout(final AbstractGraphLayout graph)
  {
    return canLayoutDelegate( graph );
  }

  public void doLayout(final AbstractGraphLayout graph)
  {
    final boolean GUARD = AbstractGraphLayout.controlFlag != 0;

    // Without a delegate no layout can move the ends, so even re-anchoring is skipped.
    if ( getDelegate() == null )
    {
      return;
    }

    final NodeMap sourcePortConstraint = graph.getDataMap( PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY );
    final NodeMap targetPortConstraint = graph.getDataMap( PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY );

    // Without constraint maps nothing needs restoring, so the delegate runs unmodified.
    if ( sourcePortConstraint == null && targetPortConstraint == null )
    {
      doLayoutDelegate( graph );
      return;
    }

    //collect affected edges and the corresponding original anchor points
    boolean any = false;
    final EdgeMap originalSourcePoints = Maps.createEdgeMap();
    final EdgeMap originalTargetPoints = Maps.createEdgeMap();
    final EdgeGroup edges = new EdgeGroup();
    boolean interrupted = false;
    EdgeCursor ec;
    for( ec = graph.getEdgeCursor(); ec.valid(); ec.next() )
    {
      final Edge e = ec.current();
      // Here any holds the source flag of the current edge only. It is reused below as the loop
      // condition.
      any = isFlagged( e, sourcePortConstraint );
      if( GUARD )
      {
        interrupted = true;
        break;
      }
      if( any )
      {
        // Points are captured before the delegate runs. translatePoint later adds the node center,
        // so they are treated as center-relative offsets.
        originalSourcePoints.set( e, graph.getSourcePoint( e ) );
        edges.add( e );
      }
      //remember target point if requested
      if( isFlagged( e, targetPortConstraint ) )
      {
        originalTargetPoints.set( e, graph.getTargetPoint( e ) );
        // An edge flagged at both ends was already added by the source check, so it is not added
        // twice.
        if( originalSourcePoints.get( e ) == null )
        {
          edges.add( e );
        }
      }
    }

    if( !interrupted )
    {
      //do core layout
      doLayoutDelegate( graph );
      // The re-anchoring loop below runs only if some edge was flagged.
      ec = edges.cursor();
      any = ec.valid();
    }

    //re-anchor node fixed edges at their old positions
    while( any )
    {
      final Edge e = ec.current();
      ItemList desc = null;
      Point2D2 point;

      point = (Point2D2)originalSourcePoints.get( e );
      // Equality is exact. An end already at its original offset is left untouched.
      if( point != null && !graph.getSourcePoint( e ).equals( point ) )
      {
        if( useBends )
        {
          desc = graph.getEdgeBendsWithEnds( e );
          // Descriptor ends take absolute coordinates: the offset plus the node center after
          // layout. For example, offset (5,-3) at center (100,40) gives (105,37).
          desc.set( 0, translatePoint( point, e.getSourceNode(), graph ) );
        }
        else
        {
          // Without descriptors the stored offset is written back directly, without translation.
          graph.setSourcePoint( e, point );
        }
      }
      point = (Point2D2)originalTargetPoints.get( e );
      if( point != null && !graph.getTargetPoint( e ).equals( point ) )
      {
        if( useBends )
        {
          // A descriptor created for the source end is reused, so both ends are written in one
          // setEdgeBends call.
          desc = desc == null ? graph.getEdgeBendsWithEnds( e ) : desc;
          desc.set( desc.size() - 1, translatePoint( point, e.getTargetNode(), graph ) );
          if( GUARD )
          {
            graph.setTargetPoint( e, point );
          }
        }
        else
        {
          graph.setTargetPoint( e, point );
        }
      }

      //set new edge path descriptor
      if( desc != null )
      {
        // desc is non-null only in useBends mode when at least one end differed from its original.
        graph.setEdgeBends( e, desc );
      }

      ec.next();
      if( GUARD )
      {
        break;
      }
      any = ec.valid();
    }
  }

  /**
   * Translates the specified point according to the center coordinates of the specified node.
   */
  private static Point2D2 translatePoint(final Point2D2 point, final Node2 node, final AbstractGraphLayout graph)
  {
    return new Point2D2( graph.getCenterX( node ) + point.getX(), graph.getCenterY( node ) + point.getY() );
  }

  private static boolean isFlagged(final Edge e, final NodeMap map)
  {
    // Any non-null entry must be a FixableFlag, because other value types fail the cast.
    return map != null && map.get( e ) != null && ((FixableFlag)map.get( e )).isFixed();
  }
}
