package app.mesh.route;

/**
 * An entry of a BinaryHeap: a node with its key, its slot in the heap and a tag the caller keeps
 * with it.
 */
class HeapEntry {
	int key;
	app.graph.Node2 node;
	int index;
	int tag;

	HeapEntry(int key, app.graph.Node2 node, int index, int tag) {
		this.key = key;
		this.node = node;
		this.index = index;
		this.tag = tag;
	}
}
