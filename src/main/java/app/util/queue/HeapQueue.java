package app.util.queue;

import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node2;

/**
 * A node queue kept as a binary min-heap. The heap position of each node is stored in a node map
 * given by the caller (1 + the array index, 0 for nodes not queued), so membership tests and
 * priority changes take no search. Among equal priorities nodes leave in the order they were
 * added.
 */
public class HeapQueue extends NodeQueue {
  private final IntMap positions;

  private Node2[] nodes = new Node2[16];

  private int[] priorities = new int[16];

  /** order of addition, to break ties between equal priorities */
  private long[] sequence = new long[16];

  private long added;

  private int size;

  /**
   * Creates the queue; positions must hold 0 for every node of the graph.
   */
  public HeapQueue(Graph graph, IntMap positions) {
    super(graph);
    this.positions = positions;
  }

  /**
   * Returns the node map that holds the heap positions.
   */
  protected IntMap getPositions() {
    return positions;
  }

  public void add(Node2 node, int priority) {
    if (contains(node)) {
      throw new IllegalArgumentException("node already in queue: " + node);
    }
    if (size == nodes.length) {
      int capacity = size * 2;
      nodes = (Node2[]) java.util.Arrays.copyOf(nodes, capacity);
      priorities = java.util.Arrays.copyOf(priorities, capacity);
      sequence = java.util.Arrays.copyOf(sequence, capacity);
    }
    place(size, node, priority, added++);
    size++;
    siftUp(size - 1);
  }

  public Node2 removeMin() {
    if (size == 0) {
      return null;
    }
    Node2 min = nodes[0];
    removeAt(0);
    return min;
  }

  public boolean contains(Node2 node) {
    return positions.getInt(node) > 0;
  }

  public int getPriority(Node2 node) {
    return priorities[indexOf(node)];
  }

  public void setPriority(Node2 node, int priority) {
    int index = indexOf(node);
    int old = priorities[index];
    priorities[index] = priority;
    if (priority < old) {
      siftUp(index);
    } else {
      siftDown(index);
    }
  }

  public boolean isEmpty() {
    return size == 0;
  }


  public void clear() {
    for (int i = 0; i < size; i++) {
      positions.setInt(nodes[i], 0);
      nodes[i] = null;
    }
    size = 0;
  }

  public void dispose() {
    clear();
    nodes = new Node2[0];
    priorities = new int[0];
    sequence = new long[0];
  }

  private int indexOf(Node2 node) {
    int position = positions.getInt(node);
    checkQueued(position > 0, node);
    return position - 1;
  }

  private void removeAt(int index) {
    positions.setInt(nodes[index], 0);
    size--;
    if (index < size) {
      place(index, nodes[size], priorities[size], sequence[size]);
      nodes[size] = null;
      siftDown(index);
      siftUp(index);
    } else {
      nodes[index] = null;
    }
  }

  private void place(int index, Node2 node, int priority, long order) {
    nodes[index] = node;
    priorities[index] = priority;
    sequence[index] = order;
    positions.setInt(node, index + 1);
  }

  private boolean less(int i, int j) {
    return priorities[i] < priorities[j]
        || priorities[i] == priorities[j] && sequence[i] < sequence[j];
  }

  private void swap(int i, int j) {
    Node2 node = nodes[i];
    int priority = priorities[i];
    long order = sequence[i];
    place(i, nodes[j], priorities[j], sequence[j]);
    place(j, node, priority, order);
  }

  private void siftUp(int index) {
    while (index > 0) {
      int parent = (index - 1) / 2;
      if (!less(index, parent)) {
        return;
      }
      swap(index, parent);
      index = parent;
    }
  }

  private void siftDown(int index) {
    while (true) {
      int child = 2 * index + 1;
      if (child >= size) {
        return;
      }
      if (child + 1 < size && less(child + 1, child)) {
        child++;
      }
      if (!less(child, index)) {
        return;
      }
      swap(index, child);
      index = child;
    }
  }
}
