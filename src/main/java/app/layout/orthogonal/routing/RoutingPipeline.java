package app.layout.orthogonal.routing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.geom.Point2D2;
import app.geom.PointList;
import app.graph.Edge;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.layout.CompositeLayouter;
import app.layout.AbstractGraphLayout;
import app.layout.orthogonal.core.BaseLayouter;

/**
 * Routes the edges of an orthogonal drawing: for each edge the path selector offers candidate
 * paths between the boxes of its end nodes, and the strategy picks one by its measures.
 */
public class RoutingPipeline
{
	private RoutingStrategy strategy;
	private BaseLayouter layouter;
	private long borderDistance = Long.MAX_VALUE;
	private PathSelector pathSelector = new PathSelector();
	private int iterations = 1;
	private boolean sortNodes;
	private IntMap routes;

	public void setStrategy(RoutingStrategy strategy)
	{
		this.strategy = strategy;
	}

	public void setLayouter(BaseLayouter layouter)
	{
		this.layouter = layouter;
	}

	/**
	 * Paths that go around boxes keep the layouter's spacing from them, or this distance when it
	 * is smaller.
	 */
	public void setBorderDistance(long borderDistance)
	{
		this.borderDistance = borderDistance;
	}

	public void setPathSelector(PathSelector pathSelector)
	{
		this.pathSelector = pathSelector;
	}

	/**
	 * The most rounds of routing; each round routes every edge again, seeing the paths the other
	 * edges took.
	 */
	public void setIterations(int iterations)
	{
		this.iterations = iterations;
	}

	/**
	 * With sortNodes the edges are routed by the degree of their source node, highest first;
	 * else in graph order.
	 */
	public void setSortNodes(boolean sortNodes)
	{
		this.sortNodes = sortNodes;
	}

	/**
	 * The map that receives each routed edge's path, a PointList from the source border to the
	 * target border.
	 */
	public void setIntMap(IntMap routes)
	{
		this.routes = routes;
	}

	/**
	 * Routes every edge of the layouter's graph. Rounds stop early when one changes no path. An
	 * edge whose end boxes overlap so that no candidate exists gets no path.
	 */
	public void run()
	{
		AbstractGraphLayout graph = (AbstractGraphLayout)this.layouter.getGraph();
		double distance = Math.min(this.borderDistance, this.layouter.getSpacing());
		Node2[] nodes = graph.getNodeArray();
		Map boxes = new HashMap();
		for (int i = 0; i < nodes.length; i++)
			boxes.put(nodes[i], this.pathSelector.getBoxes(graph, nodes[i]));
		List edges = new ArrayList(Arrays.asList(graph.getEdgeArray()));
		if (this.sortNodes)
		{
			Collections.sort(edges, new Comparator()
			{
				public int compare(Object a, Object b)
				{
					return ((Edge)b).source().degree() - ((Edge)a).source().degree();
				}
			});
		}
		for (int round = 0; round < this.iterations; round++)
		{
			boolean changed = false;
			for (int i = 0; i < edges.size(); i++)
			{
				Edge e = (Edge)edges.get(i);
				List candidates;
				if (e.isSelfLoop())
					candidates = Collections.singletonList(this.pathSelector.getLoopPath(graph.getNodeRect(e.source()), distance));
				else
					candidates = this.pathSelector.getPaths(graph.getNodeRect(e.source()), graph.getNodeRect(e.target()), distance);
				List obstacles = new ArrayList();
				for (int j = 0; j < nodes.length; j++)
				{
					List nodeBoxes = (List)boxes.get(nodes[j]);
					// The own box of an end node is where the path starts; its labels still count.
					int first = nodes[j] == e.source() || nodes[j] == e.target() ? 1 : 0;
					obstacles.addAll(nodeBoxes.subList(Math.min(first, nodeBoxes.size()), nodeBoxes.size()));
				}
				PointList best = null;
				double[] bestMeasures = null;
				for (int k = 0; k < candidates.size(); k++)
				{
					PointList path = (PointList)candidates.get(k);
					double[] measures = measure(path, obstacles, e, edges);
					if (best == null || isBetter(measures, bestMeasures))
					{
						best = path;
						bestMeasures = measures;
					}
				}
				PointList old = (PointList)this.routes.get(e);
				if (best != null && (old == null || !Arrays.equals(old.toArray(), best.toArray())))
				{
					this.routes.set(e, best);
					changed = true;
				}
			}
			if (!changed)
				break;
		}
	}

	private boolean isBetter(double[] measures, double[] than)
	{
		int[] criteria = this.strategy.getCriteria();
		for (int i = 0; i < criteria.length; i++)
		{
			if (measures[criteria[i]] != than[criteria[i]])
				return measures[criteria[i]] < than[criteria[i]];
		}
		return false;
	}

	/**
	 * The measures of the path, indexed as RoutingStrategy names them.
	 */
	private double[] measure(PointList path, List obstacles, Edge e, List edges)
	{
		double[] measures = new double[4];
		Point2D2[] points = path.toArray();
		measures[RoutingStrategy.BENDS] = points.length - 2;
		measures[RoutingStrategy.NODE_CROSSINGS] = CompositeLayouter.crossings(path, obstacles);
		for (int i = 0; i + 1 < points.length; i++)
			measures[RoutingStrategy.LENGTH] += Point2D2.distance(points[i], points[i + 1]);
		for (int j = 0; j < edges.size(); j++)
		{
			PointList other = edges.get(j) == e ? null : (PointList)this.routes.get(edges.get(j));
			if (other == null)
				continue;
			Point2D2[] otherPoints = other.toArray();
			for (int i = 0; i + 1 < points.length; i++)
			{
				for (int k = 0; k + 1 < otherPoints.length; k++)
				{
					if (cross(points[i], points[i + 1], otherPoints[k], otherPoints[k + 1]))
						measures[RoutingStrategy.EDGE_CROSSINGS]++;
				}
			}
		}
		return measures;
	}

	/**
	 * Whether a horizontal and a vertical segment cross inside both.
	 */
	private static boolean cross(Point2D2 a, Point2D2 b, Point2D2 c, Point2D2 d)
	{
		if (a.y == b.y && c.x == d.x)
			return Math.min(a.x, b.x) < c.x && c.x < Math.max(a.x, b.x) && Math.min(c.y, d.y) < a.y && a.y < Math.max(c.y, d.y);
		if (a.x == b.x && c.y == d.y)
			return cross(c, d, a, b);
		return false;
	}
}
