package layout.group;

import app.graph.Node2;

/**
 * Visits the group nodes of a hierarchy: test tells whether a group is one to handle, and
 * placeInGroup handles it.
 */
interface NodeVisitor {
	boolean test(Node2 node);

	void placeInGroup(Node2 node);
}
