/*
 * Binary min-heap of HeapNode entries in a 1-based array. Each entry's heapIndex is kept equal to
 * its slot, so remove and updateKey can start from it directly.
 */
package layout.kandinsky.compact;

class MinHeap 
{	
	public MinHeap(int maxSize) 
	{
		// Slot 0 is the sift-up sentinel and one extra slot past the last entry is written by
		// siftDown, hence two more than maxSize. Callers must not insert more than maxSize
		// entries.
		this.heap = new HeapNode[maxSize + 2];
		this.size = 0;
	}

	
	public void insert(int key, HeapNode n) 
	{
		this.size++;
		n.key = key;
		n.heapIndex = this.size;		
		siftUp(this.size, n);
	}

	
	public void clear() 
	{		
		boolean stopRequested = ControlFlags.stop;		
		for (int i = 1; i <= this.size; i++) 
		{
			this.heap[i] = null;
			
			if (stopRequested) 
				return;
			
			if (stopRequested) 
				break;
		}
		this.size = 0;
	}

	
	public void siftUp(int sibling, HeapNode sibObj) 
	{
		boolean stopRequested = ControlFlags.stop;
		
		// Placing the moving entry in slot 0 stops the loop at the root, since its key never
		// exceeds itself.
		this.heap[0] = sibObj;

		int father = sibling / 2;
		HeapNode fatObj = this.heap[father];

		while (fatObj.key > sibObj.key) 
		{
			this.heap[sibling] = fatObj;
			fatObj.heapIndex = sibling;
			sibling = father;
			
			father = father >> 1;
			fatObj = this.heap[father];
			
			if (stopRequested) 
				return;
			
			if (stopRequested) 
				break;
		}
		
		this.heap[sibling] = sibObj;
		sibObj.heapIndex = sibling;
	}


	public void siftDown(int root, HeapNode rootObj) 
	{
		boolean stopRequested = ControlFlags.stop;
		
		int son = root << 1;
		this.heap[this.size + 1] = this.heap[this.size];

		while (son <= this.size) 
		{			
			HeapNode min = this.heap[son];			
			if (stopRequested) 
				return;
			
			// Picks the smaller child; son < size means a right child exists.
			if (son < this.size && this.heap[son + 1].key < min.key) {
				min = this.heap[++son];
			}
			
			if (rootObj.key <= min.key) 
				break;

			this.heap[root] = min;
			min.heapIndex = root;

			root = son;
			son = son << 1;
			
			if (stopRequested) 
				break;
		}
		this.heap[root] = rootObj;
		rootObj.heapIndex = root;
	}

	
	public void remove(HeapNode x) 
	{		
		HeapNode last = this.heap[this.size];
		this.heap[this.size] = null;
		this.size--;
		
		if (x != last) 
		{
			// The last entry fills x's slot. A larger key can only break order below that slot,
			// and a smaller or equal one only above it.
			if (last.key > x.key) 
			{
				siftDown(x.heapIndex, last);
				
				if (!ControlFlags.stop) 
					return;
			}
			siftUp(x.heapIndex, last);
		}
	}

	
	/**
	 * Only sifts up, so heap order holds only when the new key is not larger than the old one.
	 */
	public void updateKey(HeapNode n, int newKey) 
	{
		n.key = newKey;
		siftUp(n.heapIndex, n);
	}

	
	public HeapNode peek() 
	{
		return this.heap[1];
	}

	
	public boolean isEmpty() 
	{
		return this.size == 0;
	}
	
	
	public int getSize() 
	{
		return this.size;
	}

	
	private HeapNode[] heap;
	private int size;
}
