package app.util.queue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TreeMap;

import app.graph.Graph;
import app.graph.Node2;

/**
 * A node queue that keeps one bucket per priority. Within a bucket nodes leave in the order they
 * entered it; a priority change puts the node at the end of its new bucket.
 */
public class BucketNodeQueue extends NodeQueue {
  /** priority to the nodes of that priority */
  private final TreeMap buckets = new TreeMap();

  /** node to its priority */
  private final Map priorities = new HashMap();

  public BucketNodeQueue(Graph graph) {
    super(graph);
  }

  public void add(Node2 node, int priority) {
    if (priorities.containsKey(node)) {
      throw new IllegalArgumentException("node already in queue: " + node);
    }
    Integer key = Integer.valueOf(priority);
    priorities.put(node, key);
    LinkedHashSet bucket = (LinkedHashSet) buckets.get(key);
    if (bucket == null) {
      bucket = new LinkedHashSet();
      buckets.put(key, bucket);
    }
    bucket.add(node);
  }

  public Node2 removeMin() {
    if (buckets.isEmpty()) {
      return null;
    }
    Map.Entry first = buckets.firstEntry();
    LinkedHashSet bucket = (LinkedHashSet) first.getValue();
    Iterator it = bucket.iterator();
    Node2 node = (Node2) it.next();
    it.remove();
    if (bucket.isEmpty()) {
      buckets.remove(first.getKey());
    }
    priorities.remove(node);
    return node;
  }

  public boolean contains(Node2 node) {
    return priorities.containsKey(node);
  }

  public int getPriority(Node2 node) {
    Integer priority = (Integer) priorities.get(node);
    checkQueued(priority != null, node);
    return priority.intValue();
  }

  public void setPriority(Node2 node, int priority) {
    checkQueued(priorities.containsKey(node), node);
    remove(node);
    add(node, priority);
  }

  /**
   * Takes a queued node out of the queue.
   */
  private void remove(Node2 node) {
    Integer key = (Integer) priorities.remove(node);
    LinkedHashSet bucket = (LinkedHashSet) buckets.get(key);
    bucket.remove(node);
    if (bucket.isEmpty()) {
      buckets.remove(key);
    }
  }

  public boolean isEmpty() {
    return priorities.isEmpty();
  }


  public void clear() {
    buckets.clear();
    priorities.clear();
  }

  public void dispose() {
    clear();
  }
}
