package app.layout3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.geom.Point2D2;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Graph;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.EdgeBends;
import app.layout.Keys;
import app.layout.PostProcessor;

/**
 * Lays out a series-parallel graph from the leaves of its decomposition up:
 * an edge alone is a flag at each end, the parts of a series node lie above
 * and below their common node, the parts of a parallel node lie side by side
 * with their tops aligned, and the source and the sink of the graph come
 * last, above and below the whole. The routes between the nodes and the
 * flags of the parts next to them are laid when the parts are joined.
 */
class DecompositionPlacer extends AbstractLabelPlacer implements Keys
{
	private final BuildSettings settings;
	private final LabelLayoutStage labelStage;
	private final GraphLayout reduction;
	private Graph tree;
	private Comparator costs;

	/**
	 * Creates a placer with the given settings. The label stage, and the
	 * reduction stage unless it is null, get the context of each run.
	 */
	DecompositionPlacer(BuildSettings aSettings, LabelLayoutStage aLabelStage, GraphLayout aReduction)
	{
		settings = aSettings;
		labelStage = aLabelStage;
		reduction = aReduction;
	}

	public boolean canLayout(AbstractGraphLayout graph)
	{
		return StepRunner.run(graph, null, null);
	}

	/**
	 * Joins several sources or sinks by a temporary point node for the time
	 * of the layout. Self-loops keep their paths. Throws an
	 * IllegalArgumentException for a graph that is not series-parallel then.
	 */
	public void doLayout(AbstractGraphLayout graph)
	{
		NodeCollection ends = StepRunner.joinEnds(graph);
		try
		{
			tree = StepRunner.decompose(graph);
			if (tree == null)
			{
				throw new IllegalArgumentException("The graph is not series-parallel");
			}
			layout(graph);
		}
		finally
		{
			StepRunner.removeEnds(graph, ends);
		}
	}

	private void layout(AbstractGraphLayout graph)
	{
		// the order of parallel parts comes from the drawing as it is given
		costs = new EdgeCostComparator(graph, tree);
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
		{
			if (ec.edge().source() != ec.edge().target())
			{
				graph.clearEdgeBends(ec.edge());
			}
		}
		SeriesParallelContext context = new SeriesParallelContext(graph, settings);
		labelStage.setContext(context);
		if (reduction != null)
		{
			reduction.setLayoutCache(context);
		}
		PostProcessor labels = context.getDefaultConstraint();
		labels.run(graph);
		try
		{
			Node2 root = null;
			for (NodeCursor nc = tree.nodes(); nc.ok(); nc.next())
			{
				if (nc.node().inDegree() == 0)
				{
					root = nc.node();
				}
			}
			LabelPlacement whole = place(root, context);
			DecompositionEntry entry = entryOf(root);
			Map routes = takeRoutes(graph, whole.getTopFlags());
			placeLabelPair(whole, entry.getSource(), entry.getTarget(), context);
			putRoutesBack(graph, routes);
		}
		finally
		{
			labels.restore(graph);
			context.dispose();
		}
	}

	private DecompositionEntry entryOf(Node2 treeNode)
	{
		return (DecompositionEntry)tree.getDataProvider(StepRunner.DECOMPOSITION_KEY).get(treeNode);
	}

	/**
	 * Places the children of the tree node before the node itself.
	 */
	private LabelPlacement place(Node2 treeNode, SeriesParallelContext context)
	{
		for (EdgeCursor ec = treeNode.outEdges(); ec.ok(); ec.next())
		{
			place(ec.edge().target(), context);
		}
		LabelPlacement placement = createContext(treeNode, context);
		context.setNodeInfo(treeNode, placement);
		return placement;
	}

	public LabelPlacement createContext(Node2 treeNode, SeriesParallelContext context)
	{
		DecompositionEntry entry = entryOf(treeNode);
		List parts = new ArrayList();
		for (EdgeCursor ec = treeNode.outEdges(); ec.ok(); ec.next())
		{
			parts.add(context.getNodeInfo(ec.edge().target()));
		}
		switch (entry.getType())
		{
			case DecompositionEntry.TYPE_LEAF :
				NodeMap edges = tree.getDataProvider(StepRunner.EDGE_KEY);
				return new LabelPlacement(context.getGraph(), (Edge)edges.get(treeNode));
			case DecompositionEntry.TYPE_SERIES :
				Node2 middle = entryOf(treeNode.firstOutEdge().target()).getTarget();
				return placeSeries((LabelPlacement)parts.get(0), middle, (LabelPlacement)parts.get(1), context);
			default :
				return placeParallel(parts, entry.getSource(), context);
		}
	}

	/**
	 * Centers the parts on the middle node, places its ports, puts the upper
	 * part above it and the lower part below it, and routes the edges
	 * between the node and the flags of both parts.
	 */
	private LabelPlacement placeSeries(LabelPlacement upper, Node2 middle, LabelPlacement lower, SeriesParallelContext context)
	{
		AbstractGraphLayout graph = context.getGraph();
		LabelPlacement placement = context.computeLayout(middle);
		placement.bind(middle, graph);
		double center = placement.getBounds().getStart();
		upper.setOffset(center - upper.getBounds().getStart(), 0.0d);
		lower.setOffset(center - lower.getBounds().getStart(), 0.0d);
		placeLabelsAlongEdge(middle, upper, lower, context);
		if (context.isBalanced())
		{
			new EdgeLabelRouter(middle, graph, context.getEdgeRoutes(), context.getNodeOrdering()).route(placement, context, upper.getBottomFlags(), lower.getTopFlags());
		}
		double above = computeRightSpacing(upper, computeSpacing(upper.getBottomFlags(), graph, false, context, placement), context);
		upper.setOffset(0.0d, placement.getTopOffset() - above - upper.getBottomOffset());
		double below = computeLeftSpacing(lower, computeSpacing(lower.getTopFlags(), graph, true, context, placement), context);
		lower.setOffset(0.0d, placement.getBottomOffset() + below - lower.getTopOffset());

		LabelPlacement result = new LabelPlacement();
		layoutByMode(placement, upper, result, context);
		Map routes = takeRoutes(graph, lower.getTopFlags());
		layoutAlongPath(placement, lower, result, context);
		putRoutesBack(graph, routes);
		result.attach(upper, false);
		result.attach(placement, false);
		result.attach(lower, false);
		result.getTopFlags().addAll(upper.getTopFlags());
		result.getBottomFlags().addAll(lower.getBottomFlags());
		return result;
	}

	/**
	 * Orders the parts by the comparator of their source, or by the places
	 * their edges have in the given drawing, and puts them side by side with
	 * their tops aligned, the padding apart.
	 */
	private LabelPlacement placeParallel(List parts, Node2 source, SeriesParallelContext context)
	{
		Comparator order = context.getComparator(source);
		final Comparator edgeOrder = order != null ? order : costs;
		Collections.sort(parts, new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				return edgeOrder.compare(firstEdge(o1), firstEdge(o2));
			}
		});
		LabelPlacement result = new LabelPlacement();
		for (Iterator it = parts.iterator(); it.hasNext();)
		{
			LabelPlacement part = (LabelPlacement)it.next();
			if (!result.getTopFlags().isEmpty())
			{
				part.setOffset(result.getBounds().getHigh() + context.getPadding() - part.getBounds().getLow(),
						result.getTopOffset() - part.getTopOffset());
			}
			result.attach(part, true);
		}
		return result;
	}

	private static Edge firstEdge(Object part)
	{
		return ((Flags)((LabelPlacement)part).getTopFlags().get(0)).getEdge();
	}

	/**
	 * Takes the bends off the edges of the flags. The routes laid so far end
	 * at the targets of these edges, while the routes laid next start at
	 * their sources, so they have to come first.
	 */
	private static Map takeRoutes(AbstractGraphLayout graph, List flags)
	{
		Map routes = new HashMap();
		for (Iterator it = flags.iterator(); it.hasNext();)
		{
			Edge edge = ((Flags)it.next()).getEdge();
			routes.put(edge, graph.getEdgeBends(edge));
			graph.clearEdgeBends(edge);
		}
		return routes;
	}

	/**
	 * Appends the bends taken off the edges again.
	 */
	private static void putRoutesBack(AbstractGraphLayout graph, Map routes)
	{
		for (Iterator it = routes.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry)it.next();
			EdgeBends bends = graph.getEdgeLayout((Edge)entry.getKey());
			for (Iterator points = ((List)entry.getValue()).iterator(); points.hasNext();)
			{
				Point2D2 point = (Point2D2)points.next();
				bends.addCoordinates(point.getX(), point.getY());
			}
		}
	}
}
