package app.layout3;

import app.graph.Node2;
import app.graph.NodeMap;
import app.util.ForwardingMap;

/**
 * Marks the group nodes of the original table that the graph still shows;
 * a group node hidden from the layout counts as no group.
 */
class GroupDataProvider extends ForwardingMap
{
	private final NodeMap groups;

	GroupDataProvider(GraphLayout stage, NodeMap aGroups)
	{
		groups = aGroups;
	}

	public boolean getBool(Object node)
	{
		return groups.getBool(node) && node instanceof Node2 && ((Node2)node).getGraph() != null;
	}

	public Object get(Object node)
	{
		return Boolean.valueOf(getBool(node));
	}
}
