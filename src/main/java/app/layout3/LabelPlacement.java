package app.layout3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;
import app.layout.EdgeBends;
import app.layout.EdgeRoute;

/**
 * The placement of a part of a series-parallel graph: the nodes bound to it,
 * the edges routed within it, the segments of those routes and the labels
 * placed in it, together with the box that holds all of them. The top flags
 * are the points where the edges from the part's source enter it and the
 * bottom flags those where the edges to its sink leave it. Moving the
 * placement moves everything it holds.
 */
class LabelPlacement
{
	private AbstractGraphLayout graph;
	private final Set nodes = new LinkedHashSet();
	private final Set routedEdges = new LinkedHashSet();
	private final List labels = new ArrayList();
	private final List topFlags = new ArrayList();
	private final List bottomFlags = new ArrayList();
	private boolean empty = true;
	private double minX;
	private double minY;
	private double maxX;
	private double maxY;

	/**
	 * Creates an empty placement.
	 */
	LabelPlacement()
	{
	}

	/**
	 * Creates the placement of a single edge between the source and the sink
	 * of a part: its top and its bottom flag lie on the origin.
	 */
	LabelPlacement(AbstractGraphLayout aGraph, Edge edge)
	{
		graph = aGraph;
		topFlags.add(new Flags(edge, 0.0d, 0.0d));
		bottomFlags.add(new Flags(edge, 0.0d, 0.0d));
		include(0.0d, 0.0d, 0.0d, 0.0d);
	}

	/**
	 * Replaces the box by the given rectangle.
	 */
	public void setRect(DoubleRect rect)
	{
		empty = true;
		include(rect);
	}

	/**
	 * Grows the box so that it holds the given rectangle.
	 */
	void include(DoubleRect rect)
	{
		include(rect.x, rect.y, rect.getMaxX(), rect.getMaxY());
	}

	private void include(double x1, double y1, double x2, double y2)
	{
		if (empty)
		{
			minX = Math.min(x1, x2);
			minY = Math.min(y1, y2);
			maxX = Math.max(x1, x2);
			maxY = Math.max(y1, y2);
			empty = false;
			return;
		}
		minX = Math.min(minX, Math.min(x1, x2));
		minY = Math.min(minY, Math.min(y1, y2));
		maxX = Math.max(maxX, Math.max(x1, x2));
		maxY = Math.max(maxY, Math.max(y1, y2));
	}

	/**
	 * Binds the node to this placement, so that it moves along with it.
	 */
	public void bind(Node2 node, AbstractGraphLayout aGraph)
	{
		graph = aGraph;
		nodes.add(node);
	}

	/**
	 * Lets the label move along with this placement and grows the box so
	 * that it holds the label.
	 */
	void addLabel(EdgeRoute label)
	{
		labels.add(label);
		include(label.getGeometry().getBoundingBox());
	}

	/**
	 * Takes over the nodes, routed edges, labels and box of the other
	 * placement; with withFlags its top and bottom flags are added to the
	 * flags of this placement as well.
	 */
	public void attach(LabelPlacement other, boolean withFlags)
	{
		if (other.graph != null)
		{
			graph = other.graph;
		}
		nodes.addAll(other.nodes);
		routedEdges.addAll(other.routedEdges);
		labels.addAll(other.labels);
		if (!other.empty)
		{
			include(other.minX, other.minY, other.maxX, other.maxY);
		}
		if (withFlags)
		{
			topFlags.addAll(other.topFlags);
			bottomFlags.addAll(other.bottomFlags);
		}
	}

	/**
	 * Records that the bends of the edge move along with this placement.
	 */
	public void markRouted(Edge edge)
	{
		routedEdges.add(edge);
	}

	/**
	 * Grows the box so that it holds the segment of a route.
	 */
	public void addSegment(double x1, double y1, double x2, double y2)
	{
		include(x1, y1, x2, y2);
	}

	/**
	 * Moves the placement with its nodes, bends, labels and flags.
	 */
	public void setOffset(double dx, double dy)
	{
		for (Iterator it = nodes.iterator(); it.hasNext();)
		{
			graph.moveNode((Node2)it.next(), dx, dy);
		}
		for (Iterator it = routedEdges.iterator(); it.hasNext();)
		{
			EdgeBends bends = graph.getEdgeLayout((Edge)it.next());
			for (int i = 0; i < bends.getBendCount(); i++)
			{
				Point2D2 bend = bends.getBend(i);
				bends.setBend(i, bend.getX() + dx, bend.getY() + dy);
			}
		}
		for (Iterator it = labels.iterator(); it.hasNext();)
		{
			EdgeRoute label = (EdgeRoute)it.next();
			label.setPayload(label.getGeometry().translate(dx, dy));
		}
		translate(topFlags, dx, dy);
		translate(bottomFlags, dx, dy);
		if (!empty)
		{
			minX += dx;
			minY += dy;
			maxX += dx;
			maxY += dy;
		}
	}

	private static void translate(List flags, double dx, double dy)
	{
		for (Iterator it = flags.iterator(); it.hasNext();)
		{
			((Flags)it.next()).translate(dx, dy);
		}
	}

	/**
	 * Returns the box of this placement; an empty placement has an empty box
	 * at the origin.
	 */
	public BoundaryLabelBounds getBounds()
	{
		return new BoundaryLabelBounds(minX, minY, maxX, maxY);
	}

	public Span getSpan()
	{
		return new Span(minX, maxX);
	}

	/**
	 * Returns the top of the box.
	 */
	public double getY()
	{
		return minY;
	}

	/**
	 * Returns the smallest y-coordinate of the box and the top flags.
	 */
	public double getTopOffset()
	{
		double offset = minY;
		for (Iterator it = topFlags.iterator(); it.hasNext();)
		{
			offset = Math.min(offset, ((Flags)it.next()).getOffset());
		}
		return offset;
	}

	/**
	 * Returns the largest y-coordinate of the box and the bottom flags.
	 */
	public double getBottomOffset()
	{
		double offset = maxY;
		for (Iterator it = bottomFlags.iterator(); it.hasNext();)
		{
			offset = Math.max(offset, ((Flags)it.next()).getOffset());
		}
		return offset;
	}

	/**
	 * Returns the top flags, from left to right.
	 */
	public List getTopFlags()
	{
		return topFlags;
	}

	/**
	 * Returns the bottom flags, from left to right.
	 */
	public List getBottomFlags()
	{
		return bottomFlags;
	}

	public List getEdgeInfos()
	{
		return getTopFlags();
	}
}
