/*
 * Heap entry holding a node and weight, plus the key and array slot that MinHeap maintains.
 */
package layout.kandinsky.compact;

import app.graph.Node2;

class HeapNode 
{
	HeapNode(Node2 b, int w) 
	{
		this.box = b;
		this.weight = w;
	}

	
	Node2 box;
	int key;
	int weight;
	int heapIndex;
}
