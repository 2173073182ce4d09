/*
 * Widens the box that the default calculator fits around a group's children so that it also holds
 * every bend of each edge running between two of those children.
 */
package app.layout3;

import java.awt.geom.Rectangle2D;

import app.geom.Point2D2;
import app.graph.EdgeCursor;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;
import app.layout.EdgeBends;
import layout.group.BoundsCalculator;
import layout.group.DefaultBoundsCalculator;

/**
 * Fits a group node around its children and around the bends of the edges
 * between them.
 */
class DriverListener implements BoundsCalculator
{
	private final DefaultBoundsCalculator boxes = new DefaultBoundsCalculator();

	DriverListener(GraphLayout stage)
	{
	}

	public Rectangle2D calculateBounds(AbstractGraphLayout graph, Node2 group, NodeCollection children)
	{
		Rectangle2D bounds = boxes.calculateBounds(graph, group, children);
		for (NodeCursor nc = children.cursor(); nc.ok(); nc.next())
		{
			for (EdgeCursor ec = nc.node().outEdges(); ec.ok(); ec.next())
			{
				// Edges leaving the group are skipped, so their bends may lie outside the box; an
				// edge between two children is seen once, from its source.
				if (!children.contains(ec.edge().target()))
				{
					continue;
				}
				EdgeBends bends = graph.getEdgeLayout(ec.edge());
				for (int i = 0; i < bends.getBendCount(); i++)
				{
					Point2D2 bend = bends.getBend(i);
					// Rectangle2D.add grows the box just enough to contain the point.
					bounds.add(bend.getX(), bend.getY());
				}
			}
		}
		return bounds;
	}
}
