package app.layout3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.NodeCollection;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;
import app.util.Maps;

/**
 * Decomposes a series-parallel graph. The decomposition is a tree whose
 * leaves are the edges of the graph: a series node joins its two children
 * at the target of the first, and a parallel node joins its children at
 * their common source and target. Each tree node holds a
 * {@link DecompositionEntry} under {@link #DECOMPOSITION_KEY}, and each leaf
 * its edge under {@link #EDGE_KEY}; the edges of the tree lead from each node
 * to its children, in order.
 */
class StepRunner
{
	/**
	 * Key of the data provider of the tree that gives each tree node its
	 * entry.
	 */
	static final Object DECOMPOSITION_KEY = "y.layout.seriesparallel.SeriesParallelGraph.DECOMPOSITION_NODES_DPKEY";

	/**
	 * Key of the data provider of the tree that gives each leaf its edge.
	 */
	static final Object EDGE_KEY = "app.layout3.StepRunner.EDGE_KEY";

	/**
	 * Tells whether the graph, as it shows now, is series-parallel once its
	 * sources and its sinks are joined. The tracker, unless it is null,
	 * answers trials on the same edges again.
	 */
	static boolean run(AbstractGraphLayout graph, Object owner, LayoutTracker tracker)
	{
		Set edges = tracker != null ? tracker.visibleEdges() : null;
		Boolean outcome = tracker != null ? tracker.outcomeOf(edges) : null;
		if (outcome == null)
		{
			NodeCollection added = joinEnds(graph);
			outcome = Boolean.valueOf(decompose(graph) != null);
			removeEnds(graph, added);
		}
		if (tracker != null)
		{
			tracker.remember(edges, outcome.booleanValue());
		}
		return outcome.booleanValue();
	}

	/**
	 * Gives a graph with several sources a new node with an edge to each of
	 * them, and a graph with several sinks a new node with an edge from each
	 * of them. The new nodes are points, without width and height. Returns
	 * them, for removal after use.
	 */
	static NodeCollection joinEnds(AbstractGraphLayout graph)
	{
		NodeCollection sources = new NodeCollection();
		NodeCollection sinks = new NodeCollection();
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
		{
			if (nc.node().inDegree() == loopCount(nc.node()))
			{
				sources.add(nc.node());
			}
			if (nc.node().outDegree() == loopCount(nc.node()))
			{
				sinks.add(nc.node());
			}
		}
		NodeCollection added = new NodeCollection();
		for (int end = 0; end < 2; end++)
		{
			NodeCollection nodes = end == 0 ? sources : sinks;
			if (nodes.size() < 2)
			{
				continue;
			}
			Node2 joint = graph.createNode();
			graph.setSize(joint, 0.0d, 0.0d);
			added.add(joint);
			for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next())
			{
				if (end == 0)
				{
					graph.createEdge(joint, nc.node());
				}
				else
				{
					graph.createEdge(nc.node(), joint);
				}
			}
		}
		return added;
	}

	/**
	 * Removes the nodes joinEnds added, with their edges.
	 */
	static void removeEnds(AbstractGraphLayout graph, NodeCollection added)
	{
		for (NodeCursor nc = added.nodes(); nc.ok(); nc.next())
		{
			graph.removeNode(nc.node());
		}
	}

	/**
	 * Returns the decomposition of the graph, or null when the graph is not
	 * series-parallel: it needs a single source and a single sink, and it has
	 * to reduce to one edge between them by joining a node of one in-edge and
	 * one out-edge with its neighbours in series and edges with the same ends
	 * in parallel. Self-loops are left out of the decomposition.
	 */
	static Graph decompose(Graph graph)
	{
		Node2 source = null;
		Node2 sink = null;
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
		{
			Node2 node = nc.node();
			if (node.inDegree() == loopCount(node))
			{
				if (source != null)
				{
					return null;
				}
				source = node;
			}
			if (node.outDegree() == loopCount(node))
			{
				if (sink != null)
				{
					return null;
				}
				sink = node;
			}
		}
		if (source == null || sink == null || source == sink)
		{
			return null;
		}

		Graph tree = new Graph();
		IntMap entries = Maps.createNodeMap();
		IntMap edges = Maps.createNodeMap();
		tree.setDataProvider(DECOMPOSITION_KEY, entries);
		tree.setDataProvider(EDGE_KEY, edges);
		// the parts still to be joined, each as {source, target, tree node},
		// listed at their source and at their target
		Map outParts = new HashMap();
		Map inParts = new HashMap();
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
		{
			Edge edge = ec.edge();
			if (edge.source() == edge.target())
			{
				continue;
			}
			Node2 leaf = tree.createNode();
			entries.set(leaf, new DecompositionEntry(DecompositionEntry.TYPE_LEAF, edge.source(), edge.target()));
			edges.set(leaf, edge);
			addPart(outParts, inParts, new Object[] {edge.source(), edge.target(), leaf});
		}

		boolean joined = true;
		while (joined)
		{
			joined = false;
			for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
			{
				Node2 node = nc.node();
				joined |= joinParallel(tree, entries, outParts, inParts, node);
				List in = partsOf(inParts, node);
				List out = partsOf(outParts, node);
				if (node != source && node != sink && in.size() == 1 && out.size() == 1)
				{
					Object[] upper = (Object[])in.get(0);
					Object[] lower = (Object[])out.get(0);
					removePart(outParts, inParts, upper);
					removePart(outParts, inParts, lower);
					Node2 series = tree.createNode();
					entries.set(series, new DecompositionEntry(DecompositionEntry.TYPE_SERIES, (Node2)upper[0], (Node2)lower[1]));
					tree.createEdge(series, (Node2)upper[2]);
					tree.createEdge(series, (Node2)lower[2]);
					addPart(outParts, inParts, new Object[] {upper[0], lower[1], series});
					joined = true;
				}
			}
		}
		// one part from the source to the sink must be all that is left
		int count = 0;
		for (Iterator it = outParts.values().iterator(); it.hasNext();)
		{
			count += ((List)it.next()).size();
		}
		List rest = partsOf(outParts, source);
		return count == 1 && rest.size() == 1 && ((Object[])rest.get(0))[1] == sink ? tree : null;
	}

	/**
	 * Joins the parts that lead from the node to the same target in
	 * parallel. Children that are parallel parts themselves hand their
	 * children over.
	 */
	private static boolean joinParallel(Graph tree, IntMap entries, Map outParts, Map inParts, Node2 node)
	{
		boolean joined = false;
		List out = new ArrayList(partsOf(outParts, node));
		while (!out.isEmpty())
		{
			Object[] first = (Object[])out.remove(0);
			List same = new ArrayList();
			same.add(first);
			for (Iterator it = out.iterator(); it.hasNext();)
			{
				Object[] part = (Object[])it.next();
				if (part[1] == first[1])
				{
					same.add(part);
					it.remove();
				}
			}
			if (same.size() < 2)
			{
				continue;
			}
			Node2 parallel = tree.createNode();
			entries.set(parallel, new DecompositionEntry(DecompositionEntry.TYPE_PARALLEL, node, (Node2)first[1]));
			for (Iterator it = same.iterator(); it.hasNext();)
			{
				Object[] part = (Object[])it.next();
				removePart(outParts, inParts, part);
				Node2 child = (Node2)part[2];
				if (((DecompositionEntry)entries.get(child)).getType() == DecompositionEntry.TYPE_PARALLEL)
				{
					for (EdgeCursor ec = child.outEdges(); ec.ok(); ec.next())
					{
						tree.createEdge(parallel, ec.edge().target());
					}
					tree.removeNode(child);
				}
				else
				{
					tree.createEdge(parallel, child);
				}
			}
			addPart(outParts, inParts, new Object[] {node, first[1], parallel});
			joined = true;
		}
		return joined;
	}

	/**
	 * Returns the number of self-loops at the node, which count once in its
	 * in-degree and once in its out-degree.
	 */
	private static int loopCount(Node2 node)
	{
		int count = 0;
		for (EdgeCursor ec = node.outEdges(); ec.ok(); ec.next())
		{
			if (ec.edge().isSelfLoop())
			{
				count++;
			}
		}
		return count;
	}

	private static List partsOf(Map parts, Node2 node)
	{
		List list = (List)parts.get(node);
		if (list == null)
		{
			list = new ArrayList();
			parts.put(node, list);
		}
		return list;
	}

	private static void addPart(Map outParts, Map inParts, Object[] part)
	{
		partsOf(outParts, (Node2)part[0]).add(part);
		partsOf(inParts, (Node2)part[1]).add(part);
	}

	private static void removePart(Map outParts, Map inParts, Object[] part)
	{
		partsOf(outParts, (Node2)part[0]).remove(part);
		partsOf(inParts, (Node2)part[1]).remove(part);
	}
}
