package layout.kandinsky.compact;

import java.util.Set;

import app.graph.NodeMap;
import app.util.ForwardingMap;

/**
 * Marks the group nodes: those whose id is among the parent ids of the graph.
 */
class SupportConstraint extends ForwardingMap
{
	private final NodeMap nodeIds;
	private final Set parentIds;

	SupportConstraint(NodeMap nodeIds, Set parentIds)
	{
		this.nodeIds = nodeIds;
		this.parentIds = parentIds;
	}

	public Object get(Object node)
	{
		return Boolean.valueOf(getBool(node));
	}

	public boolean getBool(Object node)
	{
		return this.parentIds.contains(this.nodeIds.get(node));
	}
}
