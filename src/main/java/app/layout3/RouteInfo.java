package app.layout3;

import java.util.Iterator;
import java.util.List;

import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;

/**
 * Places the ports of a node on its top side for the in-edges and on its
 * bottom side for the out-edges. Kind 0 spreads the ports evenly over each
 * side in the order of the edges; kind 1 gives all edges of a side one port,
 * placed below the mean position of the flags set for that side (the left
 * flags for the in-edges, the right flags for the out-edges), or at the
 * center of the side when no flags are set.
 */
class RouteInfo implements NodePlacer
{
	private final byte kind;
	private List leftFlags;
	private List rightFlags;

	RouteInfo(byte aKind)
	{
		kind = aKind;
	}

	public byte getKind()
	{
		return kind;
	}

	/**
	 * Returns 1 when the edges of a side get ports of their own, 0 when they
	 * share one.
	 */
	public byte getType()
	{
		return (byte)(kind == 1 ? 0 : 1);
	}

	public void setLeftFlags(List flags)
	{
		leftFlags = flags;
	}

	public void setRightFlags(List flags)
	{
		rightFlags = flags;
	}

	public void apply(AbstractGraphLayout graph, Node2 node)
	{
		double halfHeight = graph.getHeight(node) * 0.5d;
		int index = 0;
		for (EdgeCursor ec = node.inEdges(); ec.ok(); ec.next())
		{
			Edge edge = ec.edge();
			graph.setTargetPoint(edge, new Point2D2(portX(graph, node, index++, node.inDegree(), leftFlags), -halfHeight));
		}
		index = 0;
		for (EdgeCursor ec = node.outEdges(); ec.ok(); ec.next())
		{
			Edge edge = ec.edge();
			graph.setSourcePoint(edge, new Point2D2(portX(graph, node, index++, node.outDegree(), rightFlags), halfHeight));
		}
	}

	/**
	 * Returns the x-coordinate of a port relative to the node's center.
	 */
	private double portX(AbstractGraphLayout graph, Node2 node, int index, int count, List flags)
	{
		double halfWidth = graph.getWidth(node) * 0.5d;
		if (kind != 1)
		{
			return -halfWidth + 2.0d * halfWidth * (index + 1) / (count + 1);
		}
		if (flags == null || flags.isEmpty())
		{
			return 0.0d;
		}
		double sum = 0.0d;
		for (Iterator it = flags.iterator(); it.hasNext();)
		{
			sum += ((Flags)it.next()).getPosition();
		}
		double x = sum / flags.size() - graph.getCenterX(node);
		return Math.max(-halfWidth, Math.min(halfWidth, x));
	}
}
