/*
 * Groups four item lists for layers, nodes, edges and groups, each created empty.
 */
package layout.group;

import app.graph.ItemList;

class NodeSlots {
	ItemList layers = new ItemList();
	ItemList nodes = new ItemList();
	ItemList edges = new ItemList();
	ItemList groups = new ItemList();
}
