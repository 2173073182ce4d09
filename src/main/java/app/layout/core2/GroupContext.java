package app.layout.core2;

import app.graph.NodeCollection;
import layout.group.Guide;

/**
 * The group hierarchy of the graph a run works on, filled by {@link SizeAdjuster}: null for a
 * flat graph.
 */
class GroupContext {
	Guide grouping;
	NodeCollection groupNodes;
}
