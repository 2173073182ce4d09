package app.layout3;

import java.util.Iterator;
import java.util.List;

import app.geom.Geometry;
import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeMap;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.EdgeRoute;
import app.layout.ItemKey;
import app.layout.LabelLayoutKeys;

/**
 * Makes room for the labels and the halo of a node within its placement,
 * and places the labels of the node's edges next to the node.
 */
class EdgeLabelRouter
{
	private final Node2 node;
	private final AbstractGraphLayout graph;

	EdgeLabelRouter(Node2 aNode, AbstractGraphLayout aGraph, IntMap routes, EdgeMap labelData)
	{
		node = aNode;
		graph = aGraph;
	}

	/**
	 * Lets the labels of the node move along with the placement, which grows
	 * to hold them.
	 */
	public void applyLeft(LabelPlacement placement)
	{
		addLabels(placement, graph.getDataProvider(LabelLayoutKeys.nodeLabelKey), node);
	}

	/**
	 * Grows the placement so that it holds the halo of the node.
	 */
	public void applyRight(LabelPlacement placement)
	{
		placement.include(ItemKey.getBox(graph, node));
	}

	private static void addLabels(LabelPlacement placement, NodeMap labelMap, Object owner)
	{
		EdgeRoute[] labels = labelMap != null ? (EdgeRoute[])labelMap.get(owner) : null;
		for (int i = 0; labels != null && i < labels.length; i++)
		{
			placement.addLabel(labels[i]);
		}
	}

	/**
	 * Places the labels of the edges between the node and the given flags in
	 * rows next to the node, each centered on the port of its edge: the
	 * labels that prefer the target end (mode 2) above the node for the
	 * upper flags, the others below it for the lower flags. Either list may
	 * be null. The placement grows to hold the labels and moves them along.
	 */
	public void route(LabelPlacement placement, SeriesParallelContext context, List upperFlags, List lowerFlags)
	{
		NodeMap labelMap = graph.getDataProvider(LabelLayoutKeys.edgeLabelKey);
		if (labelMap == null)
		{
			return;
		}
		double gap = context.getMinimumSpacing();
		double above = graph.getY(node) - gap;
		double below = graph.getY(node) + graph.getHeight(node) + gap;
		for (int side = 0; side < 2; side++)
		{
			List flags = side == 0 ? upperFlags : lowerFlags;
			for (Iterator it = flags != null ? flags.iterator() : null; it != null && it.hasNext();)
			{
				Edge edge = ((Flags)it.next()).getEdge();
				EdgeRoute[] labels = (EdgeRoute[])labelMap.get(edge);
				Point2D2 port = side == 0 ? graph.getAbsoluteTargetPoint(edge) : graph.getAbsoluteSourcePoint(edge);
				for (int i = 0; labels != null && i < labels.length; i++)
				{
					if ((labels[i].getListener().getMode() == 2) != (side == 0))
					{
						continue;
					}
					double width = labels[i].getWidth();
					double height = labels[i].getHeight();
					// the anchor of a label box is its lower-left corner
					double bottom = side == 0 ? above : below + height;
					labels[i].setPayload(new Geometry(port.getX() - width * 0.5d, bottom, width, height));
					placement.addLabel(labels[i]);
					if (side == 0)
					{
						above -= height + gap;
					}
					else
					{
						below += height + gap;
					}
				}
			}
		}
	}
}
