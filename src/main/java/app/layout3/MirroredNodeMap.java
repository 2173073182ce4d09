package app.layout3;

import app.graph.NodeMap;
import app.util.ForwardingMap;

/**
 * Answers for a marked edge from the table of its other end, and for any
 * other edge from the table of its own end. Either table may be null.
 */
class MirroredNodeMap extends ForwardingMap
{
	private final NodeMap marked;
	private final NodeMap otherEnd;
	private final NodeMap ownEnd;

	MirroredNodeMap(NodeMap aMarked, NodeMap aOtherEnd, NodeMap aOwnEnd)
	{
		marked = aMarked;
		otherEnd = aOtherEnd;
		ownEnd = aOwnEnd;
	}

	public Object get(Object edge)
	{
		NodeMap table = marked.getBool(edge) ? otherEnd : ownEnd;
		return table != null ? table.get(edge) : null;
	}
}
