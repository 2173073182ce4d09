package app.layout.orthogonal.core;

import app.geom.Point2D2;
import app.geom.PointList;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;

/**
 * The model of an orthogonal drawing that compaction works on: the graph with its node boxes and
 * edge paths, a layer per node, data per edge and the spacing between neighbouring nodes.
 */
public class BaseLayouter
{
	private final Graph graph;
	private final IntMap layers;
	private final EdgeMap edgeData;
	private int spacing = 20;

	/**
	 * The graph must be an AbstractGraphLayout, which holds the geometry.
	 */
	public BaseLayouter(Graph graph)
	{
		this.graph = graph;
		this.layers = graph.createIntMap();
		this.edgeData = graph.createEdgeMap();
	}

	public Graph getGraph()
	{
		return this.graph;
	}

	/**
	 * The least distance between two nodes that compaction brings together.
	 */
	public int getSpacing()
	{
		return this.spacing;
	}

	public void setSpacing(int spacing)
	{
		this.spacing = spacing;
	}

	/**
	 * Layer 0 unless set.
	 */
	public int getLayer(Node2 v)
	{
		return this.layers.getInt(v);
	}

	public void setLayer(Node2 v, int layer)
	{
		this.layers.setInt(v, layer);
	}

	/**
	 * The data of the edge, made by createEdgeData the first time it is asked for.
	 */
	public EdgeData getEdgeData(Edge e)
	{
		EdgeData data = (EdgeData)this.edgeData.get(e);
		if (data == null)
		{
			data = createEdgeData();
			this.edgeData.set(e, data);
		}
		return data;
	}

	protected EdgeData createEdgeData()
	{
		return new EdgeData(this);
	}

	/**
	 * The base model fixes no node; subclasses that keep nodes in place say so here.
	 */
	public boolean isFixedNode(Node2 v)
	{
		return false;
	}

	/**
	 * A node that compaction may move.
	 */
	public boolean isCompactable(Node2 v)
	{
		return !isFixedNode(v);
	}

	/**
	 * Per side, N, E, S and W as indexed by CompactorConstants: the number of edge ends on that
	 * side, 0 (the ends keep no distance from the corners), and the number again. An end lies on
	 * the side through which the first segment of its path leaves the node. Fills borders when it
	 * is given, else a new array.
	 */
	public int[][] getBorders(Node2 v, int[][] borders)
	{
		if (borders == null)
			borders = new int[4][3];
		for (int j = 0; j < 4; j++)
			borders[j][0] = borders[j][1] = borders[j][2] = 0;
		AbstractGraphLayout layout = (AbstractGraphLayout)this.graph;
		for (EdgeCursor ec = v.edges(); ec.ok(); ec.next())
		{
			Edge e = ec.edge();
			Point2D2[] path = layout.getEdgePathWithEnds(e).toArray();
			if (e.source() == v)
				countSide(borders, path[0], path[1]);
			if (e.target() == v)
				countSide(borders, path[path.length - 1], path[path.length - 2]);
		}
		for (int j = 0; j < 4; j++)
			borders[j][2] = borders[j][0];
		return borders;
	}

	private static void countSide(int[][] borders, Point2D2 end, Point2D2 next)
	{
		double dx = next.getX() - end.getX();
		double dy = next.getY() - end.getY();
		int side;
		if (Math.abs(dx) >= Math.abs(dy))
			side = dx >= 0 ? 1 : 3;
		else
			side = dy < 0 ? 0 : 2;
		borders[side][0]++;
	}
}
