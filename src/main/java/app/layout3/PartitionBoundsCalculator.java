/*
 * Computes the rectangle of a partition node: the bounding box of its descendants and the edges
 * between them, optionally widened by label boxes, is passed to adjustBounds and turned into
 * bounds by PartitionLayout.createBounds. Node label boxes are added only when the context is
 * compact and edge label boxes only when it is balanced; both come from label arrays in the
 * graph's data providers. Edge label boxes are first mapped through the partition orientation and
 * its mirroring, which an ItemResolver under a data provider supplies, with orientation 0 and no
 * mirroring when none is registered.
 */
package app.layout3;

import java.awt.geom.Rectangle2D;
import java.util.HashSet;

import app.geom.DoubleRect;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.Graph;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.graph.NodeCollection;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.BusRouteGeometry;
import app.layout.EdgeRoute;
import app.layout.ItemResolver;
import app.layout.LabelLayoutKeys;
import layout.group.DefaultBoundsCalculator;

/**
 * Computes the bounds for a particular partition node.
 * The bounds are enlarged by the node labels and edge labels
 * of the graph if the context asks for it.
 */
class PartitionBoundsCalculator extends DefaultBoundsCalculator
{
	/**
	 * Supplies the descendants that form the starting box in collectGroupBounds.
	 */
	private final PartitionLayout owner;
	private final SeriesParallelContext context;
	/**
	 * Nodes whose labels are left out of the compact-mode enlargement.
	 */
	private final HashSet groupNodeSet;
	
	/**
	 * Creates a new bounds calculator.
	 */
	PartitionBoundsCalculator(PartitionLayout owner, 
		SeriesParallelContext context, HashSet groupNodeSet)
	{
		this.owner = owner;
		this.context = context;
		this.groupNodeSet = groupNodeSet;
	}

	/**
	 * Computes the bounds for the given partition node.
	 * @param aGraph The underlying graph.
	 * @param node The partition node.
	 * @param aNodeList The node list passed on to the bounds adjustment.
	 * @return The bounds for <code>node</code>.
	 */
	public Rectangle2D calculateBounds(AbstractGraphLayout aGraph,
			Node2 node, NodeCollection aNodeList)
	{
		// Starts from the box of the descendants of node and the edges between them.
		Rectangle2D bounds = collectGroupBounds(aGraph, node);
		
		// In compact mode every node of aGraph outside groupNodeSet adds its node label boxes, not
		// only the descendants of node.
		if (context.isCompact()) 
		{
			NodeMap nodeLabelMap = aGraph.getDataProvider(LabelLayoutKeys.nodeLabelKey);
			
			// Without a node label provider no node label is added.
			if (nodeLabelMap != null)
			{
				NodeCursor nc = aGraph.nodes();
				
				while (nc.ok())
				{
					Node2 current = nc.node();
					
					if (!groupNodeSet.contains(current))
					{
						EdgeRoute[] nodeRoutes = (EdgeRoute[])nodeLabelMap.get(current);
						
						if (nodeRoutes != null)
						{
							for (int i = 0; i < nodeRoutes.length; i++)
							{
								EdgeRoute route = nodeRoutes[i];
								
								// A label counts only with positive width and height; a box with
								// zero or negative width or height is skipped.
								if (!(route.getOrientedBox().getWidth() <= 0.0))
								{
									if (!(route.getOrientedBox().getHeight() <= 0.0))
									{
										DoubleRect aRect = route.getOrientedBox().getBoundingBox();
										// Adding two opposite corners makes Rectangle2D.add
										// enlarge bounds to cover the whole label box.
										bounds.add(aRect.getX(), aRect.getY());
										bounds.add(aRect.getX() +
											aRect.getWidth(),
											aRect.getY() +
											aRect.getHeight());
									}								
								}
							}
						}
					}
					
					nc.next();					
				}
			}
			
		}
		
		// In balanced mode the label boxes of every edge in aGraph are added, regardless of
		// whether the edge lies inside node's partition.
		if (context.isBalanced())
		{
			NodeMap edgeLabelMap = aGraph.getDataProvider(LabelLayoutKeys.edgeLabelKey);
			
			if (edgeLabelMap != null)
			{
				EdgeCursor edc = aGraph.edges();
				
				while (edc.ok())
				{
					EdgeRoute[] edgeRoutes =
						(EdgeRoute[])edgeLabelMap.get(edc.edge());
					
					if (edgeRoutes != null)
					{
						for (int i = 0; i < edgeRoutes.length; i++)
						{
							EdgeRoute route = edgeRoutes[i];
							
							if (!(route.getOrientedBox().getWidth() <= 0.0))
							{
								if (!(route.getOrientedBox().getHeight() <= 0.0))
								{
									DoubleRect bBox = route.getOrientedBox().getBoundingBox();
									// Centre and half-sizes let each orientation remap the box
									// about its centre: a box at x 10, y 20, 6 wide and 4 high
									// gives centre (13, 22) and halves 3 and 2.
									double halfWidth = bBox.getWidth() *
										0.5d;
									double halfHeight = bBox.getHeight() *
										0.5d;
									double centerX = bBox.getX() +
										halfWidth;
									double centerY = bBox.getY() +
										halfHeight;
									
									// the label box is transformed according to the partition orientation
									if (isPartitionOriented(aGraph))
									{
										// For a mirrored resolver, orientation 0 negates x, 2
										// negates y, and 1 and 3 swap the axes; with the box
										// above, case 0 adds corners (-16, 20) and (-10, 24).
										switch (getPartitionOrientation(aGraph))
										{
											case 0 :
												bounds
													.add(-centerX -
														halfWidth,
														centerY -
															halfHeight);
												bounds
													.add(-centerX +
														halfWidth,
														centerY +
															halfHeight);
												break;
									
											case 2 :
												bounds
													.add(centerX -
														halfWidth,
														-centerY -
															halfHeight);
												bounds
													.add(centerX +
														halfWidth,
														-centerY +
															halfHeight);
												break;
									
											case 1 :
												bounds
													.add(centerY -
														halfHeight,
														centerX -
															halfWidth);
												bounds
													.add(centerY +
														halfHeight,
														centerX +
															halfWidth);
												break;
									
											case 3 :
												bounds
													.add(-centerY -
														halfHeight,
														-centerX -
															halfWidth);
												bounds
													.add(-centerY +
														halfHeight,
														-centerX +
															halfWidth);
												break;
										}
									}
									else
									{
										// Without mirroring, 0 keeps the box, 2 negates both axes,
										// and 1 and 3 swap the axes with one of them negated; an
										// orientation outside 0 to 3 adds nothing in either
										// branch.
										switch (getPartitionOrientation(aGraph))
										{
											case 0 :
												bounds
													.add(centerX -
														halfWidth,
														centerY -
															halfHeight);
												bounds
													.add(centerX +
														halfWidth,
														centerY +
															halfHeight);
												break;
									
											case 2 :
												bounds
													.add(-centerX -
														halfWidth,
														-centerY -
															halfHeight);
												bounds
													.add(-centerX +
														halfWidth,
														-centerY +
															halfHeight);
												break;
									
											case 1 :
												bounds
													.add(-centerY -
														halfHeight,
														centerX -
															halfWidth);
												bounds
													.add(-centerY +
														halfHeight,
														centerX +
															halfWidth);
												break;
									
											case 3 :
												bounds
													.add(centerY -
														halfHeight,
														-centerX -
															halfWidth);
												bounds
													.add(centerY +
														halfHeight,
														-centerX +
															halfWidth);
												break;
									
										}
									}
								}
							}
						}
					}
					
					edc.next();
				}
			}
			
		}

		// adjustBounds receives the label-enlarged box together with aNodeList, and its result is
		// what becomes the partition node's bounds.
		Rectangle2D aRect =
			adjustBounds(aGraph, node, aNodeList, bounds);
		
		return PartitionLayout.createBounds(aGraph, node,
			aRect.getX(), aRect.getY(), aRect.getWidth(), aRect.getHeight());
	}
	
	private Rectangle2D collectGroupBounds(AbstractGraphLayout aGraph, Node2 node)
	{
		// An edge is kept only when both of its ends are descendants of node.
		HashSet dlist = new HashSet(owner.getDescendants(node));
		// Nodes are gathered in the graph's own order; the hash set only answers membership.
		NodeCollection aList = new NodeCollection();
		NodeCursor nc = aGraph.nodes();
		while (nc.ok())
		{
			Node2 current = nc.node();
			if (dlist.contains(current))
				aList.add(current);
			nc.next();
		}
		EdgeGroup aEdgeList = new EdgeGroup();
		EdgeCursor ec = aGraph.edges();
		while (ec.ok())
		{
			Edge edge = ec.edge();
			if (dlist.contains(edge.source()) && dlist.contains(edge.target()))
				aEdgeList.add(edge);
			ec.next();
		}
		Rectangle2D result =
			BusRouteGeometry.getBoundingBox(aGraph, aList.nodes(),
				aEdgeList.edges(), false,
				false, true);
		return result;
	}
	
	/**
	 * The resolver is looked up with the graph itself as key; no provider means not mirrored.
	 */
	private boolean isPartitionOriented(Graph graph)
	{
		NodeMap resolverMap = graph.getDataProvider("PARTITION_ORIENTATION_DPKEY");
		if (resolverMap != null)
		{
			ItemResolver resolver = (ItemResolver)resolverMap.get(graph);
			return resolver.isMirrored(resolver.getOrientation());
		}
		return false;
	}
	
	/**
	 * No provider yields orientation 0, which selects the case-0 mapping in calculateBounds.
	 */
	private byte getPartitionOrientation(Graph graph)
	{
		NodeMap resolverMap = graph.getDataProvider("PARTITION_ORIENTATION_DPKEY");
		if (resolverMap != null)
		{
			return ((ItemResolver)resolverMap.get(graph)).getOrientation();
		}
		return 0;
	}
}
