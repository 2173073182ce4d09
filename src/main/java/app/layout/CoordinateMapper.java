package app.layout;

import app.geom.Point2D2;

/**
 * A <code>CoordinateMapper</code> maps points in both directions by
 * delegating to an {@link ItemResolver}.
 */
public final class CoordinateMapper
{
	private final ItemResolver itemResolver;

	
	CoordinateMapper (ItemResolver itemResolver)
	{
		super();
		this.itemResolver = itemResolver;
	}

	
	/**
   * Maps a <code>Point2D2</code> forward.
   * @param point The point to map forward.
   * @return The mapped point.
   */
  public Point2D2 mapForward(Point2D2 point)
  {
		// Both directions go straight to the resolver. Whether the two mappings are inverses
		// depends on the resolver alone.
		return itemResolver.resolveForward(point);
  }
 
  /**
	 * Maps a <code>Point2D2</code> backward.
	 * @param point The point to map backward.
	 * @return The mapped point.
	 */
	public Point2D2 mapBackward(Point2D2 point)
  {
		return itemResolver.resolveBackward(point);
  }
}
