package app.layout3;

import java.util.ArrayList;
import java.util.List;

import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;

/**
 * Routes the edges from a node down to the top flags of the placement below
 * it. This is the mirror image of {@link LabelPositioner}, which routes the
 * edges from the bottom flags of a placement down into the node below it:
 * here the node lies above, so the horizontal segments lie below the frame
 * and the routes start at the node.
 */
class DefaultRouteStrategy implements RouteStrategy
{
	private final List sequence;
	private final LabelPlacement frame;
	private final SeriesParallelContext context;
	double leftOffset;
	double rightOffset;

	/**
	 * Creates a new strategy.
	 * @param aSequence The flags whose edges start at the node of
	 * <code>aFrame</code>.
	 * @param aFrame The placement of the node above the flags.
	 * @param aContext The current layout context.
	 */
	public DefaultRouteStrategy(List aSequence, LabelPlacement aFrame,
			SeriesParallelContext aContext)
	{
		sequence = aSequence;
		frame = aFrame;
		context = aContext;
		// Edges running to the right start with the room computed for edges
		// running in the same direction and step up by one margin each; edges
		// running to the left start at zero and step down.
		rightOffset = AbstractLabelPlacer.computeSpacing(aSequence, aContext
				.getGraph(), true, aContext, aFrame)
				- (aContext.isModeOne() ? 2.0d * aContext.getUnitSpacing() : 0.0d);
		leftOffset = 0.0d;
	}

	public List getFlags()
	{
		return sequence;
	}

	public Point2D2 startPoint(AbstractGraphLayout graph, Flags flag)
	{
		return graph.getAbsoluteSourcePoint(flag.getEdge());
	}

	public Point2D2 endPoint(AbstractGraphLayout graph, Flags flag)
	{
		return flag.getPoint();
	}

	public Node2 nodeOf(Edge edge)
	{
		return edge.source();
	}

	/**
	 * Special sources take the y of the start point. Otherwise the segment
	 * lies the larger of the far clearances and the node gap below the frame;
	 * each further edge to the right lies one margin higher and each further
	 * edge to the left one margin lower, so that the routes do not cross.
	 */
	public double midCoord(Point2D2 start, Point2D2 end, Edge edge)
	{
		if (context.isSpecialNode(edge.source()))
		{
			return start.getY();
		}
		double nodeOffset = Math.min(context.getUnitSpacing(), Math
				.abs(start.x - end.x) * 0.5d);
		double base = frame.getBounds().getBottom()
				+ Math.max(AbstractLabelPlacer.maxOuterReach(sequence, context), context.getNodeGap())
				+ (context.isModeOne() ? nodeOffset : 0.0d);
		if (context.shouldLayoutNode(edge.source()))
		{
			if (end.getX() > start.getX())
			{
				double res = base + rightOffset;
				rightOffset -= context.getMargin();
				return res;
			}
			if (end.getX() < start.getX())
			{
				double res = base + leftOffset;
				leftOffset += context.getMargin();
				return res;
			}
		}
		return base;
	}

	/**
	 * In mode one the route leaves the node diagonally and steps down into
	 * the flag's column; otherwise it runs diagonally to the flag's column at
	 * the height y.
	 */
	public List buildEndpoints(double x, double bendX, double y)
	{
		ArrayList result = new ArrayList();
		if (context.isModeOne())
		{
			Span sp = frame.getSpan();
			double off = bendX < x ? sp.getStart() : sp.getEnd();
			double diff = Math.abs(bendX - off);
			double aL = Math.max(AbstractLabelPlacer.maxOuterReach(sequence, context), context.getNodeGap());
			double bend = Math.min(context.getUnitSpacing(), diff - (aL < diff ? aL : 0.0d));
			result.add(new Point2D2(bendX + (bendX < x ? bend : -bend), y));
			result.add(new Point2D2(bendX, y + bend));
		}
		else
		{
			result.add(new Point2D2(bendX, y));
		}
		return result;
	}

	/**
	 * Leads the route from the node's port around the side of the frame that
	 * faces the flag, the label width beside it, and back to the flag's
	 * column the node gap below the frame.
	 */
	public List buildBendPoints(double x, double bendX, double y, SpacingInfo info)
	{
		ArrayList result = new ArrayList();
		Span sp = frame.getSpan();
		boolean right = bendX > sp.getCenter();
		double routeX = right ? sp.getEnd() + info.getWidth() : sp.getStart() - info.getWidth();
		double aD = frame.getBounds().getBottom() + context.getNodeGap();
		if (context.getMode() == 0)
		{
			result.add(new Point2D2(routeX, y));
			result.add(new Point2D2(routeX, aD));
			result.add(new Point2D2(bendX, aD));
			return result;
		}
		double unit = context.getUnitSpacing();
		// u points away from the frame's side
		double u = right ? unit : -unit;
		result.add(new Point2D2(routeX, y));
		result.add(new Point2D2(routeX + u, y + unit));
		if (Math.abs(bendX - routeX - u) > unit * 2.0d)
		{
			result.add(new Point2D2(routeX + u, aD));
			result.add(new Point2D2(routeX, aD + unit));
			result.add(new Point2D2(bendX + u, aD + unit));
		}
		else
		{
			result.add(new Point2D2(routeX + u, aD + 2.0d * unit - Math.abs(bendX - routeX - u)));
		}
		result.add(new Point2D2(bendX, aD + 2.0d * unit));
		return result;
	}

	/**
	 * A route overlaps the frame when the flag lies strictly within the
	 * frame's span, or nearer to the span's side that faces it than the label
	 * width plus, in mode one, the unit spacing; routes within 0.01 of the
	 * flag's column never overlap.
	 */
	public boolean overlapsFrame(double x, double bendX, SpacingInfo info)
	{
		double snapLine = context.isModeOne() ? context.getUnitSpacing() : 0.0d;
		Span sp = frame.getSpan();
		double xS = sp.getStart();
		double xT = sp.getEnd();
		return Math.abs(bendX - x) > 0.01d
				&& (xS < bendX && xT > bendX || Math.abs(bendX - (x > bendX ? xS : xT)) < info.getWidth() + snapLine);
	}

	/**
	 * Leaves the node vertically by the edge's spacing and runs diagonally to
	 * the flag's column, lower by the overlap distance; a special source gets
	 * the single bend in the flag's column at the larger of both levels.
	 */
	public List buildRoute(Edge edge, double startX, double endX)
	{
		ArrayList result = new ArrayList();
		double centreLevel = AbstractLabelPlacer.computeOverlapDistance(sequence, true, context);
		double mainLevel = context.getEdgeInfo(edge).getSpacing();
		if (Math.abs(endX - startX) > 0.01d)
		{
			double aY = frame.getBounds().getBottom();
			if (context.isSpecialNode(edge.source()))
			{
				result.add(new Point2D2(endX, aY + Math.max(centreLevel, mainLevel)));
			}
			else
			{
				result.add(new Point2D2(startX, aY + mainLevel));
				result.add(new Point2D2(endX, aY + centreLevel + mainLevel));
			}
		}
		return result;
	}
}
