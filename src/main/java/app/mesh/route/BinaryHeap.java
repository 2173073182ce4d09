/*
 * Keeps HeapEntry objects in a 1-based array as a min-heap on their key. Each entry stores its own
 * array position in its index field, so remove and decreaseKey can find it in place.
 */
package app.mesh.route;

class BinaryHeap {
	private HeapEntry[] heap;
	private int size;
	private int capacity;

	BinaryHeap(int capacity) {
		heap = new HeapEntry[capacity + 2];
		size = 0;
		this.capacity = capacity;
	}

	public HeapEntry insert(int distance, app.graph.Node2 node, HeapEntry entry, int index) {
		// When full, the array grows by 1024 slots. Its length stays capacity plus 2, so slot 0
		// and slot size+1 remain free for the sift loops.
		if(size == capacity) {
			capacity += 1024;
			HeapEntry[] newHeap = new HeapEntry[capacity + 2];
			System.arraycopy(heap, 0, newHeap, 0, heap.length);
			heap = newHeap;
		}

		++size;
		if(entry == null)
			entry = new HeapEntry(distance, node, size, index);
		else {
			entry.key = distance;
			entry.node = node;
			entry.index = size;
			entry.tag = index;
		}
		siftUp(size, entry);
		return entry;
	}

	public void clear() {
		for(int i = 1; i <= size; ++i)
			heap[i] = null;
		size = 0;
	}

	public void siftUp(int index, HeapEntry inserted) {
		// Slot 0 acts as a sentinel. At the root, parent is 0 and the entry is compared with
		// itself, which fails and ends the loop.
		heap[0] = inserted;
		int parent = index / 2;
		HeapEntry compared = heap[parent];
		while(compared.key > inserted.key) {
			heap[index] = compared;
			compared.index = index;
			index = parent;
			parent = index >> 1;
			compared = heap[parent];
		}
		heap[index] = inserted;
		inserted.index = index;
	}

	public void siftDown(int index, HeapEntry inserted) {
		HeapEntry compared;
		int child = index << 1;
		heap[size + 1] = heap[size];
		while(child <= size) {
			compared = heap[child];
			if((child < size) && (heap[child + 1].key < compared.key))
				compared = heap[++child];
			if(inserted.key <= compared.key)
				break;
			heap[index] = compared;
			compared.index = index;
			index = child;
			child = child << 1;
		}
		heap[index] = inserted;
		inserted.index = index;
	}

	public void remove(HeapEntry removed) {
		HeapEntry last = heap[size];
		heap[size] = null;
		--size;
		if(removed != last) {
			// The last entry fills the freed slot, moving down if its key is larger and up
			// otherwise.
			if(last.key > removed.key)
				siftDown(removed.index, last);
			else
				siftUp(removed.index, last);
		}
	}

	public void decreaseKey(HeapEntry entry, int distance) {
		entry.key = distance;
		siftUp(entry.index, entry);
	}

	public HeapEntry peek() {
		return heap[1];
	}

	public boolean isEmpty() {
		return size == 0;
	}

	public int size() {
		return size;
	}
}
