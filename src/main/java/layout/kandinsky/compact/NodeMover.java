package layout.kandinsky.compact;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import app.geom.DoubleRect;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;

/**
 * Grows nodes by the room their halos and labels take beyond them, so that a compaction keeps
 * that room free, and shrinks them back on release. A grown node that overlaps another node is
 * pushed out of it, along the axis of the smaller overlap, at most iterations times; a fixed node
 * is not pushed.
 */
class NodeMover
{
	private final AbstractGraphLayout graph;
	private final int iterations;
	private final NodeMap fixed;
	private final Map margins = new LinkedHashMap();

	NodeMover(AbstractGraphLayout graph, int iterations, NodeMap fixed)
	{
		this.graph = graph;
		this.iterations = iterations;
		this.fixed = fixed;
	}

	/**
	 * Grows each side of the node by its amount, rounded up to a whole number, and returns these
	 * margins.
	 */
	public NodeMargins move(Node2 n, double up, double down, double left, double right)
	{
		NodeMargins m = new NodeMargins((int)Math.ceil(up), (int)Math.ceil(down), (int)Math.ceil(left), (int)Math.ceil(right));
		DoubleRect r = this.graph.getNodeRect(n);
		this.graph.setLocationXY(n, r.x - m.getLeft(), r.y - m.getTop());
		this.graph.setSize(n, r.width + m.getLeft() + m.getRight(), r.height + m.getTop() + m.getBottom());
		this.margins.put(n, m);
		int pushes = 0;
		while (pushes < this.iterations && !this.fixed.getBool(n) && pushOut(n))
			pushes++;
		return m;
	}

	/**
	 * Moves n out of the first node it overlaps; false when it overlaps none.
	 */
	private boolean pushOut(Node2 n)
	{
		DoubleRect r = this.graph.getNodeRect(n);
		for (NodeCursor nc = this.graph.getNodeCursor(); nc.ok(); nc.next())
		{
			DoubleRect o = this.graph.getNodeRect(nc.node());
			if (nc.node() == n || !r.intersects(o))
				continue;
			double dx = r.getCenter().x >= o.getCenter().x ? o.getMaxX() - r.x : o.x - r.getMaxX();
			double dy = r.getCenter().y >= o.getCenter().y ? o.getMaxY() - r.y : o.y - r.getMaxY();
			if (Math.abs(dx) <= Math.abs(dy))
				this.graph.moveNode(n, dx, 0);
			else
				this.graph.moveNode(n, 0, dy);
			return true;
		}
		return false;
	}

	/**
	 * Shrinks every grown node back to its own size, wherever it is now.
	 */
	public void release()
	{
		for (Iterator it = this.margins.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry)it.next();
			Node2 n = (Node2)entry.getKey();
			NodeMargins m = (NodeMargins)entry.getValue();
			DoubleRect r = this.graph.getNodeRect(n);
			this.graph.setLocationXY(n, r.x + m.getLeft(), r.y + m.getTop());
			this.graph.setSize(n, r.width - m.getLeft() - m.getRight(), r.height - m.getTop() - m.getBottom());
		}
		this.margins.clear();
	}
}
