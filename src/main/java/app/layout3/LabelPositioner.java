package app.layout3;

import java.util.ArrayList;
import java.util.List;

import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;

/**
 * Computes the position of the label for a horizontal segment of an edge bundle.
 */
class LabelPositioner implements RouteStrategy
{
	private final List sequence;
	private final LabelPlacement frame;
	private final SeriesParallelContext context;
	double leftOffset;
	double rightOffset;
	
	/**
	 * Creates a new label positioner.
	 * @param aSequence A list containing the edges associated to
	 * <code>frame</code>.
	 * @param aFrame The underlying node frame.
	 * @param aContext The current layout context. 
	 */
	public LabelPositioner(List aSequence, LabelPlacement aFrame,
			SeriesParallelContext aContext)
	{
		sequence = aSequence;
		frame = aFrame;
		context = aContext;
		
		// In mode one the left offset starts two unit spacings below the computed spacing; the
		// right offset always starts at zero.
		if (aContext.isModeOne())
		{
			leftOffset = AbstractLabelPlacer.computeSpacing(aSequence, aContext
					.getGraph(), false, aContext, aFrame) - 2.0 * aContext.getUnitSpacing();
			rightOffset = 0.0d;
		}
		else
		{
			leftOffset = AbstractLabelPlacer.computeSpacing(aSequence, aContext
					.getGraph(), false, aContext, aFrame);
			rightOffset = 0.0d;
		}
		
	}
	
	/**
	 * Returns the y-position for a particular point within the
	 * x-range of a bundle segment.
	 */
	public double getSegmentY(Point2D2 source, Point2D2 target, Edge edge)
	{
		// Special targets take the target y, leaving the offsets untouched.
		if (context.isSpecialNode(edge.target()))
		{
			return target.getY();
		}
		double margin = context.getMargin();
		double spacing = context.getNodeGap();
		// The offset is capped at half the horizontal distance; unit 10 with x values 0 and 8
		// gives min(10, 4) = 4.
		double nodeOffset = Math.min(context.getUnitSpacing(), Math
				.abs(source.x - target.x) * 0.5d);
		double d = AbstractLabelPlacer.maxInnerReach(sequence, context);
		double max1 = Math.max(d, spacing);
		if (context.shouldLayoutNode(edge.target()))
		{
			double lX = target.getX();
			double rX = source.getX();
			
			// The offsets change on each call, so call order matters. Each further edge to the
			// right lies one margin higher, each further edge to the left one margin lower, and
			// equal x values use neither offset.
			if (lX > rX)
			{
				double res =
					frame.getY() - max1
						- (context.isModeOne() ? nodeOffset : 0.0d) -
						rightOffset;
				rightOffset += margin;
				return res;
			}
			
			if (lX < rX)
			{
				double res =
					frame.getY() - max1
						- (context.isModeOne() ? nodeOffset : 0.0d) -
						leftOffset;
				leftOffset -= margin;
				return res;
			}
		}
		return frame.getY() - max1
				- (context.isModeOne() ? nodeOffset : 0.0d);
	}
	
	/**
	 * Returns the list of edges associated to the underlying bundle.
	 */
	public List getEdges()
	{
		return sequence;
	}
	
	/**
	 * Returns the target of <code>edge</code>.
	 */
	public Node2 getEndNode(Edge edge)
	{
		return edge.target();
	}
	
	/**
	 * Returns the top anchor point of a bendpoint.
	 */
	public Point2D2 getTopAnchor(AbstractGraphLayout aGraph,
			Flags ej)
	{
		return ej.getPoint();
	}
	
	/**
	 * Returns the bottom anchor point of a bendpoint.
	 */
	public Point2D2 getBottomAnchor(AbstractGraphLayout aGraph,
			Flags ej)
	{
		return aGraph.getAbsoluteTargetPoint(ej.getEdge());
	}
	
	/**
	 * Builds the first bend points of a node participating within a
	 * bundle.
	 * @param x X-coordinate of a node.
	 * @param labelX X-coordinate of the label centre.
	 * @param y Y-coordinate of a node.
	 * @return List containing the bend points for a node.
	 */
	public List buildEndpoints(double x, double labelX,
			double y)
	{
		ArrayList result = new ArrayList();
		if (context.isModeOne())
		{
			Span sp = frame.getSpan();
			// The bend uses the span side away from the label. With unit 10, diff 25 and aL 20 the
			// bend is min(10, 5) = 5, giving (x, y - 5) and then (x + 5, y) when the label lies to
			// the right.
			double off = x < labelX ? sp.getStart() : sp.getEnd();
			double diff = Math.abs(x - off);
			double rX = AbstractLabelPlacer.maxInnerReach(sequence, context);
			double nW = context.getNodeGap();
			double aL = Math.max(rX, nW);
			double bend = Math.min(context.getUnitSpacing(), diff - (aL < diff ? aL : 0.0d));
			result.add(new Point2D2(x, y - bend));
			result.add(new Point2D2(x + (x < labelX ? bend : -bend),
					y));
		}
		else
		{
			result.add(new Point2D2(x, y));
		}
		return result;
	}
	
	/**
	 * Builds the remaining bend points following the points
	 * obtained from {@link #buildEndpoints(double, double, double)}.
	 * @param x X-Coordinate of a source node to be routed to its label.
	 * @param labelX X-Coordinate of the label centre.
	 * @param y Y-Coordinate of the bundle.
	 * @param aLabelLayout The label size of the current edge.
	 * @return List containing the remaining bend points.
	 */
	public List buildBendPoints(double x, double labelX,
			double y, SpacingInfo aLabelLayout)
	{
		ArrayList result = new ArrayList();
		Span sp = frame.getSpan();
		double centerSp =
			sp.getCenter();
		double xS = sp.getStart();
		double xT = sp.getEnd();
		if (context.getMode() == 0)
		{
			double aW =
				aLabelLayout.getWidth();
			Point2D2 currentLabelRoute;
			// This reduces to x right of the span center and different from labelX; only then does
			// the route pass the span end, otherwise the span start.
			if (x > labelX && x > centerSp || x < labelX && x > centerSp)
			{
				currentLabelRoute = new Point2D2(xT + aW, y);
			}
			else
			{
				currentLabelRoute = new Point2D2(xS - aW, y);
			}
			// Mode 0 rises to the node gap above the frame, runs beyond the span by the label
			// width, then drops to y.
			result.add(new Point2D2(x, frame.getY()
					- context.getNodeGap()));
			result.add(new Point2D2(currentLabelRoute.getX(),
					frame.getY() - context.getNodeGap()));
			result.add(currentLabelRoute);
			return result;
		}
		
		double unit = context.getUnitSpacing();
		double aD = frame.getY() - context.getNodeGap();
		
		if (x > labelX && x > centerSp || x < labelX && x > centerSp)
		{
			double routeX = xT + aLabelLayout.getWidth();
			result.add(new Point2D2(x, aD - 2.0 * unit));
			
			// A route more than two units away gets stepped corners; a closer one becomes a single
			// point raised by the distance. With unit 10, x 100 and routeX 85 the distance is 5,
			// giving (95, aD - 15).
			if (Math.abs(x - routeX - unit) > unit * 2.0)
			{
				result.add(new Point2D2(x + unit, aD - unit));
				result.add(new Point2D2(routeX, aD - unit));
				result.add(new Point2D2(routeX + unit, aD));
			}
			else
			{
				result.add(new Point2D2(routeX + unit,
						aD - 2.0 * unit
								+ Math.abs(x - routeX - unit)));
			}
			
			result.add(new Point2D2(routeX + unit, y - unit));
			result.add(new Point2D2(routeX, y));
			return result;
		}
		
		double routeX = xS - aLabelLayout.getWidth();
		result.add(new Point2D2(x, aD - 2.0 * unit));
		
		if (Math.abs(x - routeX + unit) > unit * 2.0)
		{
			result.add(new Point2D2(x - unit, aD - unit));
			result.add(new Point2D2(routeX, aD - unit));
			result.add(new Point2D2(routeX - unit, aD));
		}
		else
		{
			result.add(new Point2D2(routeX - unit,
					aD - 2.0 * unit
							+ Math.abs(x - routeX + unit)));
		}
		result.add(new Point2D2(routeX - unit, y - unit));
		result.add(new Point2D2(routeX, y));
		return result;
	}

	/**
	 * Determines if the current label overlaps a rectangular frame.
	 * The overlap condition is defined as follows:
	 * <p>
	 * &Delta;(px,node) &lt; w + grid
	 * <p>
	 * where &Delta; denotes the x-distance of <code>px</code>
	 * and the left or right side of the node's frame, respectively.
	 * @param px X-coordinate of the current label.
	 * @param bendPointX X-coordinate of a bend point of the edge.
	 * @param aLabelLayout Size of the current label.
	 */
	public boolean overlapsFrame(double px, double bendPointX,
			SpacingInfo aLabelLayout)
	{
		double aWidth =
			aLabelLayout.getWidth();
		
		double snapLine =
			context.isModeOne() ? context
					.getUnitSpacing() : 0.0d;
		Span sp = frame.getSpan();
		double xS = sp.getStart();
		double xT = sp.getEnd();
		// A label within 0.01 of the bend never overlaps. Otherwise it overlaps when it lies
		// strictly inside the span or nearer to the facing span side than its width plus the snap
		// line.
		return (Math.abs(px - bendPointX) > 0.01d)
				&& ((xS < px && xT > px) || Math.abs(px
						- (bendPointX > px ? xS : xT)) < aWidth
						+ snapLine);
	}
	
	/**
	 * Builds the list of previous bend points that shares the same
	 * segment as the current label.
	 * @param edge The bundle edge belonging to the current block.
	 * @param p2x X-Coordinate of the source node.
	 * @param midX Centre X-coordinate.
	 * @return List containing previous bend points.
	 */
	public List buildPreviousBendPoints(Edge edge, double p2x, double midX)
	{
		ArrayList result = new ArrayList();
		double centreLevel = AbstractLabelPlacer.computeOverlapDistance(
				sequence, false, context);
		double mainLevel = context.getEdgeInfo(edge).getSpacing();
		// No points are built when midX and p2x are within 0.01. A special target gets one point
		// at the larger level; other targets get two points, with both levels summed for the
		// first.
		if (Math.abs(midX - p2x) > 0.01d)
		{
			double aY = frame.getY();
			if (context.isSpecialNode(edge.target()))
			{
				result.add(new Point2D2(p2x, aY - Math.max(centreLevel,
						mainLevel)));
			}
			else
			{
				result.add(new Point2D2(p2x, aY - centreLevel - mainLevel));
				result.add(new Point2D2(midX, aY - mainLevel));
			}
		}
		return result;
	}

	public List getFlags()
	{
		return getEdges();
	}

	public Point2D2 startPoint(AbstractGraphLayout aGraph, Flags ej)
	{
		return getTopAnchor(aGraph, ej);
	}

	public Point2D2 endPoint(AbstractGraphLayout aGraph, Flags ej)
	{
		return getBottomAnchor(aGraph, ej);
	}

	public double midCoord(Point2D2 source, Point2D2 target, Edge edge)
	{
		return getSegmentY(source, target, edge);
	}

	public Node2 nodeOf(Edge edge)
	{
		return getEndNode(edge);
	}

	public List buildRoute(Edge edge, double p2x, double midX)
	{
		return buildPreviousBendPoints(edge, p2x, midX);
	}
}
