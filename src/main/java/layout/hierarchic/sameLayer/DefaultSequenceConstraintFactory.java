package layout.hierarchic.sameLayer;

import java.util.HashMap;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Graph;
import app.graph.Node2;
import app.util.ForwardingMap;

/**
 * Collects sequence constraints, which order nodes within their layer, and registers them on a
 * graph under {@link SequenceConstraintsMementoKey#memento}. Items are named by their
 * {@link app.layout.Keys#NODE_ID_KEY} value, or by the node itself when the graph has no such map.
 * <p>
 * The memento is a graph with one node per item and an edge from each item to an item placed after
 * it; the provider under {@link GraphKeys#NODE_INDEX} on it gives the item to node map.
 */
public class DefaultSequenceConstraintFactory implements SequenceConstraintsMementoKey {
  private final Graph graph;
  private final Graph items = new Graph();
  private final HashMap nodes = new HashMap();

  public DefaultSequenceConstraintFactory(Graph graph) {
    this.graph = graph;
    items.addDataProvider(GraphKeys.NODE_INDEX, new ForwardingMap() {
      public Object get(Object key) {
        return nodes;
      }
    });
    graph.addDataProvider(memento, new ForwardingMap() {
      public Object get(Object key) {
        return items;
      }
    });
  }

  public Object getMemento() {
    return items;
  }

  /**
   * Drops every constraint and takes the memento off the graph.
   */
  public void clear() {
    Object[] all = nodes.keySet().toArray();
    for (int i = 0; i < all.length; i++) {
      release(all[i]);
    }
    graph.removeDataProvider(memento);
  }

  /**
   * Places first before second when both are in one layer.
   */
  public void addConstraint(Object first, Object second) {
    items.createEdge(nodeOf(first), nodeOf(second));
  }

  /**
   * Same as {@link #addConstraint(Object, Object)}.
   */
  public void addPairConstraint(Object first, Object second) {
    addConstraint(first, second);
  }

  /**
   * Same as {@link #addConstraint(Object, Object)}.
   */
  public void addOrderedPair(Object first, Object second) {
    addConstraint(first, second);
  }

  /**
   * Same as {@link #addConstraint(Object, Object)}.
   */
  public void addOrderedConstraint(Object first, Object second) {
    addConstraint(first, second);
  }

  /**
   * Removes every constraint on the item.
   */
  public void removeConstraint(Object item) {
    Node2 node = (Node2) nodes.get(item);
    if (node != null) {
      Edge[] edges = new Edge[node.degree()];
      int count = 0;
      for (EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
        edges[count++] = ec.edge();
      }
      for (int i = 0; i < count; i++) {
        items.removeEdge(edges[i]);
      }
    }
  }

  /**
   * Same as {@link #removeConstraint(Object)}.
   */
  public void removeOrderedPair(Object item) {
    removeConstraint(item);
  }

  /**
   * Forgets the item with its constraints.
   */
  public void release(Object item) {
    if (nodes.containsKey(item)) {
      items.removeNode((Node2) nodes.remove(item));
    }
  }

  /**
   * Same as {@link #release(Object)}.
   */
  public void unregister(Object item) {
    release(item);
  }

  private Node2 nodeOf(Object item) {
    Node2 node = (Node2) nodes.get(item);
    if (node == null) {
      node = items.createNode();
      nodes.put(item, node);
    }
    return node;
  }
}
