package app.layout3;

import java.util.Comparator;
import java.util.HashSet;

import app.algo.TopologicalSort;
import app.geom.Point2D2;
import app.geom.PointCursor;
import app.geom.PointList;
import app.graph.Consumer;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.graph.NodeCollection;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.util.MathUtil;
import app.util.Maps;

/**
 * Sorts edges according to their costs. For an edge of a parallel
 * decomposition entry the cost is the x-coordinate at which its path reaches
 * the smallest center y-coordinate of the targets of the unmarked sibling
 * edges, otherwise it is the x-coordinate of its target node.
 */
class EdgeCostComparator implements Comparator
{
	/**
	 * Marked edges take the x stored in edgeValues when the decomposition is built; all other
	 * edges fall back to the center x of their target.
	 */
	private final AbstractGraphLayout graph;
	private final Consumer edgeValues;
	private final EdgeMap edgeFlags;
	
	/**
	 * Creates a new comparator.
	 * @param aGraph The underlying layout graph.
	 * @param aSPGraph The part of the graph for which the edge costs
	 * are to be determined.
	 */
	public EdgeCostComparator(AbstractGraphLayout aGraph, Graph aSPGraph)
	{
		graph = aGraph;
		edgeFlags = Maps.createEdgeMap();
		edgeValues = Maps.createDataMap();
		buildDecomposition(aGraph, aSPGraph);
	}

	/**
	 * Compares the cost of two edges.
	 * @param o1 An object compared to <code>o2</code>.
	 * @param o2 An object compared to <code>o1</code>.
	 * @return The comparison result.
	 */
	public int compare(Object o1, Object o2)
	{
		Edge e1 = (Edge)o1;
		Edge e2 = (Edge)o2;
		return MathUtil.compare(edgeCost(e1), edgeCost(e2));
	}
	
	/**
	 * Unmarked edges need no entry in edgeValues because the flag is checked first.
	 */
	private double edgeCost(Edge edge)
	{
		return edgeFlags.getBool(edge) ? edgeValues.getDouble(edge) :
			graph.getCenterX(edge.target());
	}
	
	private void buildDecomposition(AbstractGraphLayout aGraph, Graph aGraph2)
	{
		NodeMap aNodeMap = aGraph2.getDataProvider("y.layout.seriesparallel.SeriesParallelGraph.DECOMPOSITION_NODES_DPKEY");
		NodeCollection aNodeList1 = new NodeCollection();
		HashSet parents = new HashSet();
		
		// mark the edges of parallel entries and collect their source nodes
		NodeCursor nc = TopologicalSort.compute(aGraph2, true).nodes();
		while (nc.ok())
		{
			// The entry is read from the source of each node's first in-edge, so every node in the
			// order needs an in-edge whose source has a DecompositionEntry.
			DecompositionEntry entry =
				(DecompositionEntry)aNodeMap.get(nc.node().firstInEdge().source());
			if (entry.getType() == DecompositionEntry.TYPE_PARALLEL)
			{
				Edge edge = entry.getSource().getEdgeTo(entry.getTarget());
				edgeFlags.setBool(edge, true);
				// Several parallel entries may share a source; the set keeps each parent in
				// aNodeList1 only once.
				if (parents.add(entry.getSource()))
				{
					aNodeList1.add(entry.getSource());
				}
			}
			nc.next();
		}
		
		nc = aNodeList1.nodes();
		while (nc.ok())
		{
			Node2 node = nc.node();
			// If every out-edge is marked, minY stays at MAX_VALUE, no point or segment matches
			// it, and each edge keeps its target's center x.
			double minY = Double.MAX_VALUE;
			EdgeCursor ec = node.outEdges();
			while (ec.ok())
			{
				Edge edge = ec.edge();
				if (!edgeFlags.getBool(edge))
				{
					minY = Math.min(minY, aGraph.getCenterY(edge.target()));
				}
				ec.next();
			}
			
			ec = node.outEdges();
			while (ec.ok())
			{
				Edge edge = ec.edge();
				PointList path = aGraph.getEdgePathWithEnds(edge);
				double bendX = aGraph.getCenterX(edge.target());
				Point2D2 savePoint = null;
				PointCursor pc = path.points();
				while (pc.ok())
				{
					Point2D2 point = pc.point();
					// A point lying exactly on minY sets bendX, but the scan continues, so a later
					// segment that crosses minY still overrides it.
					if (point.getY() == minY)
					{
						bendX = point.getX();
					}
					if (savePoint != null)
					{
						Point2D2 min =
							savePoint.getY() < point.getY() ? savePoint
								: point;
						Point2D2 max =
							savePoint.getY() > point.getY() ? savePoint
								: point;
						double minX = min.getX();
						double minPointY = min.getY();
						double maxX = max.getX();
						double maxPointY = max.getY();
						// Only a segment strictly straddling minY counts, and the break keeps the
						// first one found; a vertical segment returns minX to avoid dividing by an
						// infinite slope.
						if (minPointY < minY && maxPointY > minY)
						{
							// x-coordinate where the segment crosses minY
							bendX =
								maxX == minX ? minX
									: minX
										+ (minY - minPointY)
											/ ((maxPointY - minPointY) / (maxX - minX));
							break;
						}
					}
					savePoint = point;
					pc.next();
				}
				edgeValues.setDouble(edge, bendX);
				ec.next();
			}
			nc.next();
		}
	}
}
