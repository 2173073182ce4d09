package app.layout3;

import app.graph.NodeMap;
import app.util.ForwardingMap;

/**
 * Gives the labels of the marked edges from the backup and those of the
 * other edges from the original table.
 */
class LabelPlacer extends ForwardingMap
{
	private final NodeMap marked;
	private final NodeMap backup;
	private final NodeMap original;

	LabelPlacer(GraphLayout stage, NodeMap aMarked, NodeMap aBackup, NodeMap aOriginal)
	{
		marked = aMarked;
		backup = aBackup;
		original = aOriginal;
	}

	public Object get(Object edge)
	{
		return marked.getBool(edge) ? backup.get(edge) : original.get(edge);
	}
}
