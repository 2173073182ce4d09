package app.layout.tree;

/**
 * Specifies options for edge routing and placement.
 */
public class EdgeRoutingConfig
{
  /**
   * These are the only styles setRoutingStyle accepts.
   */
  public static final byte STYLE_STRAIGHT = 0;
  public static final byte STYLE_ORTHOGONAL = 1;
  public static final byte STYLE_CURVED = 2;
  
  /**
   * Defaults: orthogonal routing, edge distance 0.5, node distance 15.0, bus distance 10.0.
   */
  private byte routingStyle = STYLE_ORTHOGONAL;
  private double edgeDistance = 0.5d;
  private double minimumNodeDistance = 15.0d;
  private double minimumBusDistance = 10.0d;
  
  
  /**
   * Get the minimum distance a node must keep from other nodes.
   * The default value is 15.0.
   */
  public double getMinimumNodeDistance()
  {
    return minimumNodeDistance;
  }

  
  /**
   * Set the minimum distance a node must keep from other nodes.
   * The default value is 15.0.
   * 
   * @throws IllegalArgumentException if minimumNodeDistance < 0
   */
  public void setMinimumNodeDistance(double minimumNodeDistance)
  {
    // Zero is allowed. NaN also passes, because any comparison with NaN is false.
    if (minimumNodeDistance < 0)
    {
      throw new IllegalArgumentException(
        "Negative minimum node distance: " + minimumNodeDistance);
    }
    this.minimumNodeDistance = minimumNodeDistance;
  }


  /**
   * Returns the minimum bus distance.
   * The default value is 10.0.
   */
  public double getMinimumBusDistance()
  {
    return minimumBusDistance;
  }


  /**
   * Sets the minimum bus distance.
   * The default value is 10.0.
   * 
   * @throws IllegalArgumentException if minimumBusDistance < 0
   */
  public void setMinimumBusDistance(double minimumBusDistance)
  {
    // Zero is allowed. NaN also passes this check.
    if (minimumBusDistance < 0)
    {
      throw new IllegalArgumentException(
        "Negative minimum bus distance: " + minimumBusDistance);
    }
    this.minimumBusDistance = minimumBusDistance;
  }


  /**
   * Returns the distance between edges. The default value is 0.5.
   */
  public double getEdgeDistance()
  {
    return edgeDistance;
  }


  /**
   * Sets the distance between edges. The default value is 0.5.
   */
  public void setEdgeDistance(double edgeDistance)
  {
    // The edge distance is not checked, so negative values are stored as given.
    this.edgeDistance = edgeDistance;
  }

  
  /**
   * Returns the style used to layout the edges. The default value is STYLE_ORTHOGONAL.
   */
  public byte getRoutingStyle()
  {
    return routingStyle;
  }
  
  
  /**
   * Sets the style used for laying out the edges. The default value is STYLE_ORTHOGONAL.
   * 
   * @throws IllegalArgumentException if style is not one of:
   *                                  STYLE_STRAIGHT, STYLE_ORTHOGONAL, STYLE_CURVED
   */
  public void setRoutingStyle(byte style)
  {
    // Unknown values fall through to the throw without changing the stored style.
    switch (style)
    {
      case STYLE_STRAIGHT:
      case STYLE_ORTHOGONAL:
      case STYLE_CURVED:
        this.routingStyle = style;
        if (AbstractNodePlacer.mask == 0)
        {
          return;
        }
        break;
      default:
        break;
    }
    throw new IllegalArgumentException("Unknown edge routing style: " + style);
  }
  
}
