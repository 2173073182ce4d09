package layout.kandinsky.compact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import app.geom.DoubleRect;
import app.geom.PointList;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.IntMap;
import app.graph.ItemList;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;
import app.layout.orthogonal.core.BaseLayouter;
import app.layout.orthogonal.core.NodeInfoProvider;
import app.util.Maps;

/**
 * One compaction of an orthogonal drawing. The nodes are grown by their halos and labels
 * (CompactionEngine), unless overlap is allowed, and then pushed toward the direction one axis at
 * a time, as far as the nodes in their way let them: two nodes that share a stretch across the
 * axis keep their order and the layouter's spacing between them, or the distance they had when
 * that was smaller. Nodes the scale does not flag (those the layouter does not let move) stay
 * where they are. The passes repeat until no node moves or maxSteps passes were made. The
 * direction LEFT or RIGHT compacts the x axis, and the y axis too with compactVertically; UP or
 * DOWN compacts the y axis; NONE both, toward the top left corner.
 */
public class CompactionRun implements CompactorConstants
{
	private final BaseLayouter layouter;
	private final short direction;
	private final int maxSteps;
	private final NodeInfoProvider nodeInfo;
	private boolean compactVertically;
	private boolean allowOverlap;
	private ItemList results;

	public CompactionRun(BaseLayouter layouter, short direction, int maxSteps, NodeInfoProvider nodeInfo)
	{
		this.layouter = layouter;
		this.direction = direction;
		this.maxSteps = maxSteps;
		this.nodeInfo = nodeInfo;
	}

	public void setCompactVertically(boolean compactVertically)
	{
		this.compactVertically = compactVertically;
	}

	/**
	 * With overlap allowed, halos and labels may come to overlap other nodes: the bare node boxes
	 * are compacted, on the unit scale.
	 */
	public void setAllowOverlap(boolean allowOverlap)
	{
		this.allowOverlap = allowOverlap;
	}

	public BaseLayouter getLayouter()
	{
		return this.layouter;
	}

	/**
	 * After run: one CompactNode per node, with the boxes it takes up at its new place.
	 */
	public ItemList getResults()
	{
		return this.results;
	}

	/**
	 * Moves the nodes of the layouter's graph to their compacted places. Their edge paths are left
	 * for the routing to replace.
	 */
	public void run()
	{
		AbstractGraphLayout graph = (AbstractGraphLayout)this.layouter.getGraph();
		ScaleProvider scale = this.allowOverlap ? (ScaleProvider)new UnitScale() : new ScaleComputer(this.layouter.getSpacing(), this.nodeInfo);
		scale.attach(this.layouter);
		CompactionEngine engine = new CompactionEngine();
		Node2[] nodes = graph.getNodeArray();
		CompactNode[] compactNodes = new CompactNode[nodes.length];
		IntMap fixed = Maps.createIntMap();
		for (int i = 0; i < nodes.length; i++)
		{
			compactNodes[i] = new CompactNode(nodes[i], !scale.isFlagged(nodes[i]));
			fixed.setBool(nodes[i], compactNodes[i].fixed);
		}
		if (!this.allowOverlap)
			engine.compactNodes(graph, this.maxSteps, fixed);
		boolean horizontal = this.direction == DIRECTION_NONE || this.direction == DIRECTION_LEFT || this.direction == DIRECTION_RIGHT;
		boolean vertical = this.direction == DIRECTION_NONE || this.direction == DIRECTION_UP || this.direction == DIRECTION_DOWN || this.compactVertically;
		for (int step = 0; step < this.maxSteps; step++)
		{
			boolean moved = horizontal && compact(graph, compactNodes, true, this.direction == DIRECTION_RIGHT);
			moved = vertical && compact(graph, compactNodes, false, this.direction == DIRECTION_DOWN) || moved;
			if (!moved)
				break;
		}

		this.results = new ItemList();
		for (int i = 0; i < compactNodes.length; i++)
		{
			compactNodes[i].setBoxes(engine.collectNodeBoxes(graph, nodes[i]));
			this.results.add(compactNodes[i]);
		}
		engine.reset();
		scale.release();
	}

	/**
	 * One pass along the x axis (horizontal) or the y axis, toward the smaller coordinates, or
	 * toward the larger ones when mirrored. Returns whether a node moved.
	 */
	private boolean compact(AbstractGraphLayout graph, CompactNode[] compactNodes, boolean horizontal, boolean mirror)
	{
		double start = Double.MAX_VALUE;
		for (int i = 0; i < compactNodes.length; i++)
		{
			CompactNode c = compactNodes[i];
			DoubleRect r = graph.getNodeRect(c.node);
			c.size = horizontal ? r.width : r.height;
			c.lo = horizontal ? r.x : r.y;
			if (mirror)
				c.lo = -(c.lo + c.size);
			c.otherLo = horizontal ? r.y : r.x;
			c.otherSize = horizontal ? r.height : r.width;
			start = Math.min(start, c.lo);
		}
		CompactNode[] sorted = (CompactNode[])compactNodes.clone();
		Arrays.sort(sorted, new Comparator()
		{
			public int compare(Object a, Object b)
			{
				return Double.compare(((CompactNode)a).lo, ((CompactNode)b).lo);
			}
		});

		// Each pair holds a node and one before it that shares a stretch across the axis. The
		// pairs of a node come after those of every node before it, so the first node of a pair
		// has its place when the pair is read.
		List pairs = new ArrayList();
		for (int k = 0; k < sorted.length; k++)
		{
			sorted[k].pos = sorted[k].fixed ? sorted[k].lo : start;
			for (int j = 0; j < k; j++)
			{
				if (sorted[j].overlapsAcross(sorted[k]))
					pairs.add(new NodePair(sorted[j], sorted[k]));
			}
		}
		double spacing = this.layouter.getSpacing();
		for (int i = 0; i < pairs.size(); i++)
		{
			CompactNode first = NodePair.getFirst((NodePair)pairs.get(i));
			CompactNode second = NodePair.getSecond((NodePair)pairs.get(i));
			double gap = Math.min(second.lo - first.lo - first.size, spacing);
			if (!second.fixed)
				second.pos = Math.max(second.pos, first.pos + first.size + gap);
		}

		boolean moved = false;
		for (int i = 0; i < compactNodes.length; i++)
		{
			CompactNode c = compactNodes[i];
			if (c.pos == c.lo)
				continue;
			moved = true;
			double shift = mirror ? c.lo - c.pos : c.pos - c.lo;
			graph.moveNode(c.node, horizontal ? shift : 0, horizontal ? 0 : shift);
		}
		return moved;
	}

	/**
	 * Gives each edge of the graph the path the routing put into the map; edges without one keep
	 * theirs.
	 */
	public void apply(IntMap routes, AbstractGraphLayout graph)
	{
		for (EdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next())
		{
			Edge e = ec.edge();
			PointList path = (PointList)routes.get(e);
			if (path != null)
				graph.setEdgePath(e, path);
		}
	}
}
