package app.layout.core2;

/**
 * Finds the body of a graph node.
 */
public interface NodeIndex {
	Node2 lookup(app.graph.Node2 node);
}
