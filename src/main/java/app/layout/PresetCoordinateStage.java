package app.layout;

import app.geom.Bounds;
import app.geom.Point2D2;
import app.geom.PointList;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.graph.NodeMap;

/**
 * A {@link LayoutStage} implementation that layouts nodes and edges according to
 * the coordinates found in data provider instances. If <code>null</code> instances are found
 * nothing is changed for the elements corresponding to the query.
 */
public class PresetCoordinateStage extends DelegatingLayoutStage
{
   /**
   * The key used to specify the node location data.
   */
  public static final Object nodeLocationKey = 
      "y.layout.GivenCoordinatesStage.NODE_LOCATION_DPKEY";

  /**
   * The key used to specify the node size data.
   */
  public static final Object nodeSizeKey =
      "y.layout.GivenCoordinatesStage.NODE_SIZE_DPKEY";

  /**
   * The key used to specify the edge path data.
   */
  public static final Object edgePathKey =
      "y.layout.GivenCoordinatesStage.EDGE_PATH_DPKEY";
  
  /**
   * Creates a new PresetCoordinateStage instance. 
   * No delegated layout stage or <code>AbstractGraphLayout</code> instance is specified.
   */
  public PresetCoordinateStage()
  {
    super();
  }

  /**
   * Creates a new PresetCoordinateStage instance that uses the specified layout stage
   * as an algorithm that is applied after the old coordinates have been restored. 
   * @param coreStage the stage that copes with the actual layout and will be called in the
   * {@link #doLayout(AbstractGraphLayout)} method.
   */
  public PresetCoordinateStage(final Keys coreStage)
  {
    super( coreStage );
  }
  
  public boolean canLayout(final AbstractGraphLayout graph)
  {
    return canLayoutDelegate( graph );
  }

  /**
   * Performs the layout. I.e. the nodes and edges of the graph will be positioned according to the
   * node locations/node sizes and edge paths specified by the provided data provider instances.
   * @param graph the graph to be laid out.
   */
  public void doLayout(final AbstractGraphLayout graph)
  {
    final boolean GUARD = AbstractGraphLayout.controlFlag != 0;

    // The data maps are looked up by the string keys above. A missing map leaves the matching
    // property untouched for all elements.
    final NodeMap nodeLocationProvider = graph.getDataMap( nodeLocationKey );
    final NodeMap nodeSizeProvider = graph.getDataMap( nodeSizeKey );

    NodeMap edgePathProvider;
    restore:
    {
      //restore the old positions
      if ( nodeLocationProvider != null || nodeSizeProvider != null )
      {
        // Nodes are visited only if at least one provider exists.
        for ( NodeCursor nc = graph.getNodeCursor(); nc.valid(); nc.next() )
        {
          final Node2 node = nc.current();
          edgePathProvider = nodeSizeProvider;
          if ( GUARD )
          {
            break restore;
          }
          // A null provider or a missing entry leaves the node's size unchanged. The same applies
          // to the location below.
          final Bounds size = (Bounds) ( nodeSizeProvider == null ? null : nodeSizeProvider.get( node ) );
          if ( size != null )
          {
            // Size is applied before location, so the given location is the last value written for
            // the node.
            graph.setSizeOf( node, size );
          }

          final Point2D2 location = (Point2D2) ( nodeLocationProvider == null ? null : nodeLocationProvider.get( node ) );
          if ( location != null )
          {
            graph.setLocation( node, location );
          }

          if ( GUARD )
          {
            break;
          }
        }
      }

      edgePathProvider = graph.getDataMap( edgePathKey );
    }

    //restore old edge geometries
    if ( edgePathProvider != null )
    {
      for ( EdgeCursor ec = graph.getEdgeCursor(); ec.valid(); ec.next() )
      {
        final Edge edge = ec.current();
        final PointList path = (PointList) edgePathProvider.get( edge );
        if ( GUARD )
        {
          return;
        }
        // A null path leaves the edge's current geometry as it is.
        if ( path != null )
        {
          // An empty path is not set directly. The edge is routed by BusRouteGeometry instead.
          if ( path.getSize() == 0 )
          {
            BusRouteGeometry.route( graph, edge, false );
            if ( GUARD )
            {
              graph.setEdgePath( edge, path );
            }
          }
          else
          {
            graph.setEdgePath( edge, path );
          }
        }

        if ( GUARD )
        {
          break;
        }
      }
    }

    // The delegate runs last, on the restored coordinates.
    doLayoutDelegate( graph );
  }
}
