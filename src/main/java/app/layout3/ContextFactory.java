package app.layout3;

import app.graph.Node2;

/**
 * Creates the node information of a node within a context.
 */
interface ContextFactory
{
	/**
	 * Creates the node information of the given node.
	 * @param node The node to be tagged with new node information.
	 * @param context The current context.
	 * @return The new node information.
	 */
	public LabelPlacement createContext(Node2 node,
			SeriesParallelContext context);
}
