package app.layout3;

import java.awt.geom.Rectangle2D;

import app.geom.Bounds;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import layout.group.GroupingDataKeys;
import layout.group.Guide;

/**
 * The partitions of a grouped graph: each group node with the nodes inside
 * it, as the grouping providers of the graph give them.
 */
class PartitionLayout
{
	private final Guide guide;

	PartitionLayout(AbstractGraphLayout graph)
	{
		guide = new Guide(graph);
	}

	/**
	 * Returns the nodes inside the partition node at any depth.
	 */
	public NodeCollection getDescendants(Node2 partition)
	{
		return guide.getDescendants(partition);
	}

	/**
	 * Returns the box of a partition node, grown around its center to the
	 * node's minimum size under {@link GroupingDataKeys#MINIMUM_SIZE}.
	 */
	static Rectangle2D createBounds(AbstractGraphLayout graph, Node2 node,
			double x, double y, double width, double height)
	{
		NodeMap sizes = graph.getDataProvider(GroupingDataKeys.MINIMUM_SIZE);
		Bounds minimum = sizes != null ? (Bounds)sizes.get(node) : null;
		if (minimum != null && minimum.width > width)
		{
			x -= (minimum.width - width) * 0.5d;
			width = minimum.width;
		}
		if (minimum != null && minimum.height > height)
		{
			y -= (minimum.height - height) * 0.5d;
			height = minimum.height;
		}
		return new Rectangle2D.Double(x, y, width, height);
	}
}
