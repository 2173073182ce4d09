package layout.kandinsky.compact;

import app.graph.ItemList;
import app.graph.Node2;

/**
 * A node in a compaction: where its box lies along the axis being compacted and across it, where
 * the compaction puts it, and, once the compaction is done, the boxes it takes up there.
 */
class CompactNode
{
	final Node2 node;
	final boolean fixed;
	double lo;
	double size;
	double otherLo;
	double otherSize;
	double pos;
	private ItemList boxes;

	CompactNode(Node2 node, boolean fixed)
	{
		this.node = node;
		this.fixed = fixed;
	}

	/**
	 * Whether the two boxes share a stretch across the axis being compacted.
	 */
	boolean overlapsAcross(CompactNode other)
	{
		return this.otherLo < other.otherLo + other.otherSize && other.otherLo < this.otherLo + this.otherSize;
	}

	ItemList getBoxes()
	{
		return this.boxes;
	}

	void setBoxes(ItemList boxes)
	{
		this.boxes = boxes;
	}
}
