package app.layout;

import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.graph.Edge;

/**
 * Cell covering the segment between two points of an edge, enlarged by
 * padding and spacing.
 */
class CellBounds extends AbstractBoundsCell
{
	private final Edge node;
	private Point2D2 source, target;
	private double padding, minSpacing;
	private double minX;
	private double minY;
	private double maxX;
	private double maxY;
	private DoubleRect bounds;
	
	/**
	 * Creates a new instance.
	 */
  CellBounds(Edge lane, double padding, double minSpacing)
	{
		super();
		this.node = lane;
		this.padding = padding;
		this.minSpacing = minSpacing;
	}

	/**
	 * Creates a new instance.
	 */
	CellBounds(Edge lane, Point2D2 source, Point2D2 target, double padding, double minSpacing)
	{
		this(lane,padding,minSpacing);
		computeBounds(source,target,padding,minSpacing);
	}
	
	/**
	 * Bounds use these arguments, not the fields. Pass the same padding and spacing as the
	 * constructor so that the bounds agree with getPadding and computeReach.
	 */
	void computeBounds(Point2D2 source, Point2D2 target, double padding, double minSpacing)
	{
		//halve the padding for axis-aligned segments
		this.source = source;
		this.target = target;
		boolean shrink =
			LayerBuilder.alignedHorizontally(source,target) ||
			LayerBuilder.alignedVertically(source,target);
		if(shrink)
		{
			// Only the local copy is halved; the padding field keeps the full value used by
			// computeReach.
			padding = padding * 0.5d;
		}
		
		// Example: source (0,0), target (10,0), padding 4, minSpacing 1. The segment is aligned,
		// so padding becomes 2, giving x from -3 to 13 and y from -3 to 3.
		this.minX = Math.min(source.x,target.x) - padding - minSpacing;
		this.minY = Math.min(source.y,target.y) - padding - minSpacing;
		this.maxX = Math.max(source.x,target.x) + padding + minSpacing;
		this.maxY = Math.max(source.y,target.y) + padding + minSpacing;
	}
	
	public Edge getNode() {
		return this.node;
	}

	/**
   * Gets the source point of the segment.
   * @return the source point.
   */
  public Point2D2 getSource() {
    return source;
  }

  /**
   * Gets the target point of the segment.
   * @return the target point.
   */
  public Point2D2 getTarget() {
    return target;
  }

  /**
	 * Returns the padding.
	 */
	public double getPadding()
	{
		return padding;
	}
	
	/**
	 * Returns the minimum spacing.
	 */
	public double getMinSpacing()
	{
		return minSpacing;
	}
	
	/**
	 * @see AbstractBoundsCell#getMinX()
	 */
	public double getMinX()
	{
		return minX;
	}
	/**
	 * @see AbstractBoundsCell#getMaxX()
	 */
	public double getMaxX()
	{
		return maxX;
	}

	
	/**
	 * @see AbstractBoundsCell#getMinY()
	 */
	public double getMinY()
	{
		return minY;
	}
	
	/**
	 * @see AbstractBoundsCell#getMaxY()
	 */
	public double getMaxY()
	{
		return maxY;
	}
	
	/**
	 * Returns true if the given box crosses this cell's segment within reach.
	 */
	public boolean intersects(Edge l, double minParallelSpacing, double edgeNodeSpacing, NodeBox other, IntersectionResult target)
	{
    // A null or unblocked result gives the loose reach with extra slack; a blocked result gives
    // the tight reach.
    double reach = computeReach(minParallelSpacing, edgeNodeSpacing,
			target == null || !IntersectionResult.isBlocked(target));
		return
			other.crossesSegment(source,this.target,reach);
	}
	
	
  /**
	 * Returns true if the given line comes within reach of this cell's segment.
	 */
	boolean intersectsLine(Edge l, double minParallelSpacing, double edgeNodeSpacing, Point2D2 source, Point2D2 target, IntersectionResult autoBlocked)
	{
		double dist    = computeReach(minParallelSpacing, edgeNodeSpacing,
			autoBlocked == null || !IntersectionResult.isBlocked(autoBlocked));
		
		double ldist = LayerBuilder.segmentDistance(getSource().x,getSource().y,getTarget().x,getTarget().y,source.x,source.y,target.x,target.y);
		// The ldist == 0 test still counts touching segments when dist is 0, which happens with
		// zero padding and spacing and no slack.
		if(
			ldist == 0 ||
			ldist < dist
			)
			return true;
		else
			return false;
	}
	
	
	/**
	 * Returns how the given cell of another edge relates to this one,
	 * or <code>null</code> if it is far enough away.
	 */
	IntersectionResult computePath(CellBounds right, CellBounds[][] index)
	{
		// Two cells of the same edge never relate, so the result is null.
		if(right.getNode() != getNode())
		{
			double ldist = LayerBuilder.segmentDistance(getSource().x,getSource().y,getTarget().x,getTarget().y,right.getSource().x,right.getSource().y,right.getTarget().x,right.getTarget().y);
			
			// Segments closer than 1E-3 count as crossing and are reported as both blocked and
			// adjacent.
			if(ldist < 1E-3)
			{
				//edges cross
				IntersectionResult pr = new IntersectionResult();
				IntersectionResult.setBlocked(pr,true);
				IntersectionResult.setAdjacent(pr,true);
				return pr;
			}
			else
			{
				// The other cell's padding and min spacing are passed as the spacing parameters.
				// The reach is then half of each padding plus the larger min spacing less 0.5,
				// with a floor of 1E-3. Example: paddings 4 and 6, min spacings 1 and 2 give 2 + 3
				// + 1.5 = 6.5.
				double dist = Math.max(1E-3,computeReach(right.getPadding(),right.getMinSpacing(),true));
				if(ldist < dist || hasNearOverlap(this, right))
				{
					IntersectionResult pr = new IntersectionResult();
					IntersectionResult.setAdjacent(pr,true);
					return pr;
				}
			}
		}
		return null;
	}

	/**
	 * True only if the edges share an end node and each segment has an endpoint within 1E-3 of its
	 * own edge's absolute source or target point.
	 */
	private boolean hasNearOverlap(CellBounds left, CellBounds right)
	{
		Edge a = left.getNode();
		Edge b = right.getNode();
		if(a == null || b == null)
			return false;
		
		// The edge's graph must be an AbstractGraphLayout, else a ClassCastException is thrown.
		AbstractGraphLayout g = (AbstractGraphLayout)a.getGraph();
		
		if(a.getSourceNode() != b.getSourceNode() &&
			a.getSourceNode() != b.getTargetNode() &&
			a.getTargetNode() != b.getSourceNode() &&
			a.getTargetNode() != b.getTargetNode())
			return false;
		
		Point2D2 eps1 = g.getAbsoluteSourcePoint(a);
		Point2D2 ept1 = g.getAbsoluteTargetPoint(a);
		
		Point2D2 eps2 = g.getAbsoluteSourcePoint(b);
		Point2D2 ept2 = g.getAbsoluteTargetPoint(b);		

		return
			(
			Point2D2.distance(eps1,left.source) < 1E-3 ||
			Point2D2.distance(eps1,left.target) < 1E-3 ||
			Point2D2.distance(ept1,left.source) < 1E-3 ||
			Point2D2.distance(ept1,left.target) < 1E-3 
			)
			&&
			(
			Point2D2.distance(eps2,right.source) < 1E-3 ||
			Point2D2.distance(eps2,right.target) < 1E-3 ||
			Point2D2.distance(ept2,right.source) < 1E-3 ||
			Point2D2.distance(ept2,right.target) < 1E-3 
			);
		
	}
	
	/**
	 * Computes the distance within which another segment counts as near.
	 */
	double computeReach(double minParallelSpacing, double edgeNodeSpacing, boolean loose)
	{
		// Slack is the larger of minSpacing and edgeNodeSpacing minus 0.5, never below 0, and
		// applies only when loose. Example: padding 4, minParallelSpacing 2, minSpacing 1,
		// edgeNodeSpacing 3 gives 2 + 1 + 2.5 = 5.5 when loose, or 3 when not.
		double slack = loose ? Math.max(0d,Math.max(minSpacing, edgeNodeSpacing) - 0.5d) : 0;
		return padding * 0.5d + minParallelSpacing * 0.5d + slack;
	}
		
	public int getCornerCount()
	{
		return 1;
	}
	
	/**
	 * @see AbstractBoundsCell#getBounds()
	 */
	public DoubleRect getBounds()
	{
		// Built on the first call and cached; a later computeBounds leaves the cached rectangle
		// unchanged.
		if(this.bounds == null)
			this.bounds = new DoubleRect(
				getMinX(),
				getMinY(),
				getMaxX()-getMinX(),
				getMaxY()-getMinY()
			);
		return this.bounds;
	}
	
  static double paddingOf(CellBounds cellBounds) { return cellBounds.padding; }

  static double minSpacingOf(CellBounds cellBounds) { return cellBounds.minSpacing; }
}
