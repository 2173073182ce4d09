package app.graph;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A directed graph. It keeps its nodes and its edges in creation order and gives each of them a
 * dense index (0 to count - 1) that closes up when an element is removed. Each node keeps its
 * out-edges and in-edges in order.
 * <p>
 * Removed nodes and edges keep their data: an edge keeps its end nodes, and the values stored for
 * either in this graph's maps stay, so both can be reinserted later. Hiding is removing.
 * <p>
 * Cursors walk the live sequences. Removing the element a cursor points at does not break it:
 * next() goes on with the element that followed.
 * <p>
 * Data providers are registered under keys, usually strings, and read by the layout stages.
 */
public class Graph implements GraphModel {
  /**
   * Position constant for {@link #createEdge(Node2, Edge, Node2, Edge, int, int)}: insert after
   * the reference edge.
   */
  public static final int AFTER = 0;
  /**
   * Position constant: insert before the reference edge.
   */
  public static final int BEFORE = 1;

  public static boolean flag;
  public static boolean DEBUG;
  public static boolean debugEnabled;

  private Node2 firstNode;
  private Node2 lastNode;
  private int nodeCount;
  private boolean nodeIndicesStale;
  private int nodeSlots;

  private Edge firstEdge;
  private Edge lastEdge;
  private int edgeCount;
  private boolean edgeIndicesStale;
  private int edgeSlots;

  private final LinkedHashMap dataProviders = new LinkedHashMap();

  public Graph() {
  }

  /**
   * Builds the subgraph of the source graph induced by the nodes the cursor yields from its
   * current position on: a copy of each such node, and a copy of each edge whose end nodes are
   * both among them. Nodes and edges keep their relative order. Data providers are not copied.
   */
  public Graph(Graph src, PointIterator nodes) {
    IntMap copies = src.createNodeMap();
    for (; nodes.ok(); nodes.next()) {
      Node2 n = (Node2)nodes.current();
      if (copies.get(n) == null) {
        copies.set(n, newNode());
      }
    }
    for (Edge e = src.firstEdge; e != null; e = e.nextEdge) {
      Node2 source = (Node2)copies.get(e.source);
      Node2 target = (Node2)copies.get(e.target);
      if (source != null && target != null) {
        newEdge(source, null, target, null, AFTER, AFTER);
      }
    }
    src.disposeNodeMap(copies);
  }

  // ---------------------------------------------------------------------------------------------
  // Cursors, arrays and counts

  public NodeCursor nodes() {
    return new NodeSequenceCursor(this);
  }

  public NodeCursor getNodeCursor() {
    return nodes();
  }

  public NodeCursor nodeCursor() {
    return nodes();
  }

  public NodeCursor getNodes() {
    return nodes();
  }

  public EdgeCursor edges() {
    return new EdgeSequenceCursor(this);
  }

  public EdgeCursor getEdgeCursor() {
    return edges();
  }

  public EdgeCursor edgeCursor() {
    return edges();
  }

  public EdgeCursor getEdges() {
    return edges();
  }

  /**
   * Returns the nodes in index order.
   */
  public Node2[] getNodeArray() {
    Node2[] result = new Node2[nodeCount];
    int i = 0;
    for (Node2 n = firstNode; n != null; n = n.nextNode) {
      result[i++] = n;
    }
    return result;
  }

  /**
   * Returns the edges in index order.
   */
  public Edge[] getEdgeArray() {
    Edge[] result = new Edge[edgeCount];
    int i = 0;
    for (Edge e = firstEdge; e != null; e = e.nextEdge) {
      result[i++] = e;
    }
    return result;
  }

  public int nodeCount() {
    return nodeCount;
  }

  public int getNodeCount() {
    return nodeCount();
  }

  public int numberOfNodes() {
    return nodeCount();
  }

  public int edgeCount() {
    return edgeCount;
  }

  public int getEdgeCount() {
    return edgeCount();
  }

  public int numberOfEdges() {
    return edgeCount();
  }

  /**
   * Returns the length an array needs to be indexed by node index.
   */
  public int nodeIndexCount() {
    return nodeCount();
  }

  public int getIndexLimit() {
    return nodeIndexCount();
  }

  /**
   * Returns the length an array needs to be indexed by edge index.
   */
  public int edgeIndexCount() {
    return edgeCount();
  }

  /**
   * Brings the node and edge indices up to date after removals. Reading an index does this as
   * well, so calling it is never required.
   */
  public void reset() {
    updateNodeIndices();
    updateEdgeIndices();
  }

  public boolean isEmpty() {
    return nodeCount == 0;
  }

  public boolean isEmptyGraph() {
    return isEmpty();
  }

  public Node2 firstNode() {
    return firstNode;
  }

  public Node2 lastNode() {
    return lastNode;
  }

  public Edge firstEdge() {
    return firstEdge;
  }

  public Edge lastEdge() {
    return lastEdge;
  }

  public boolean contains(Node2 n) {
    return n != null && n.graph == this;
  }

  public boolean containsNode(Node2 n) {
    return contains(n);
  }

  public boolean contains(Edge e) {
    return e != null && e.graph == this;
  }

  public boolean containsEdge(Edge e) {
    return contains(e);
  }

  /**
   * Tells whether there is an edge from v to w.
   */
  public boolean hasEdge(Node2 v, Node2 w) {
    return v.getEdgeTo(w) != null;
  }

  // ---------------------------------------------------------------------------------------------
  // Creating, removing and reinserting

  public Node2 createNode() {
    return newNode();
  }

  public Node2 addNode() {
    return createNode();
  }

  /**
   * Creates an edge from v to w, last among v's out-edges and w's in-edges.
   */
  public Edge createEdge(Node2 v, Node2 w) {
    return newEdge(v, null, w, null, AFTER, AFTER);
  }

  public Edge addEdge(Node2 v, Node2 w) {
    return createEdge(v, w);
  }

  public Edge connect(Node2 v, Node2 w) {
    return createEdge(v, w);
  }

  /**
   * Creates an edge from v to w. Among v's out-edges it goes after (AFTER) or before (BEFORE)
   * the out-edge e1 of v, and among w's in-edges after or before the in-edge e2 of w. A null
   * reference edge puts the new edge last.
   */
  public Edge createEdge(Node2 v, Edge e1, Node2 w, Edge e2, int d1, int d2) {
    return newEdge(v, e1, w, e2, d1, d2);
  }

  public Edge connect(Node2 v, Edge e1, Node2 w, Edge e2, int d1, int d2) {
    return createEdge(v, e1, w, e2, d1, d2);
  }

  public Edge insertEdge(Node2 v, Edge e1, Node2 w, Edge e2, int d1, int d2) {
    return createEdge(v, e1, w, e2, d1, d2);
  }

  /**
   * Removes the node together with its incident edges. All of them keep their data and can be
   * reinserted.
   */
  public void removeNode(Node2 n) {
    if (n.graph != this) {
      throw new IllegalArgumentException("Node is not in this graph");
    }
    while (n.firstOut != null) {
      removeEdge(n.firstOut);
    }
    while (n.firstIn != null) {
      removeEdge(n.firstIn);
    }
    removeFromSequence(n);
  }

  public void deleteNode(Node2 n) {
    removeNode(n);
  }

  public void detachNode(Node2 n) {
    removeNode(n);
  }

  public void removeCell(Node2 n) {
    removeNode(n);
  }

  /**
   * Removes the edge. It keeps its end nodes and can be reinserted.
   */
  public void removeEdge(Edge e) {
    if (e.graph != this) {
      throw new IllegalArgumentException("Edge is not in this graph");
    }
    unlinkOut(e);
    unlinkIn(e);
    removeFromSequence(e);
  }

  public void deleteEdge(Edge e) {
    removeEdge(e);
  }

  public void detachEdge(Edge e) {
    removeEdge(e);
  }

  public void remove(Edge e) {
    removeEdge(e);
  }

  /**
   * Puts a removed node back as the last node. Its edges are not reinserted.
   */
  public void reInsertNode(Node2 n) {
    if (n.graph != null) {
      throw new IllegalArgumentException("Node is already in a graph");
    }
    if (n.home != this) {
      throw new IllegalArgumentException("Node was created by another graph");
    }
    appendToSequence(n);
  }

  public void attachNode(Node2 n) {
    reInsertNode(n);
  }

  /**
   * Puts a removed edge back as the last edge, last among the out-edges of its source and the
   * in-edges of its target. Both end nodes must be in the graph.
   */
  public void reInsertEdge(Edge e) {
    if (e.graph != null) {
      throw new IllegalArgumentException("Edge is already in a graph");
    }
    if (e.home != this || e.source.graph != this || e.target.graph != this) {
      throw new IllegalArgumentException("End nodes of the edge are not in this graph");
    }
    linkOut(e, null, AFTER);
    linkIn(e, null, AFTER);
    appendToSequence(e);
  }

  public void attachEdge(Edge e) {
    reInsertEdge(e);
  }

  // ---------------------------------------------------------------------------------------------
  // Changing end nodes

  /**
   * Gives the edge new end nodes. In the graph it moves to the end of the new source's out-edges
   * and the new target's in-edges; a removed edge only takes the new end nodes.
   */
  public void changeEdge(Edge e, Node2 newSource, Node2 newTarget) {
    if (e.graph == this) {
      unlinkOut(e);
      unlinkIn(e);
      e.source = newSource;
      e.target = newTarget;
      linkOut(e, null, AFTER);
      linkIn(e, null, AFTER);
    } else {
      e.source = newSource;
      e.target = newTarget;
    }
  }

  public void setEdgeNodes(Edge e, Node2 newSource, Node2 newTarget) {
    changeEdge(e, newSource, newTarget);
  }

  public void reconnect(Edge e, Node2 newSource, Node2 newTarget) {
    changeEdge(e, newSource, newTarget);
  }

  /**
   * Gives the edge the source of e1 and the target of e2. Among the new source's out-edges it
   * goes after (AFTER) or before (BEFORE) e1, and among the new target's in-edges after or
   * before e2. A null reference edge keeps that end node and puts the edge last.
   */
  public void changeEdge(Edge e, Edge e1, Edge e2, int d1, int d2) {
    if (e.graph != this) {
      throw new IllegalArgumentException("Edge is not in this graph");
    }
    unlinkOut(e);
    unlinkIn(e);
    if (e1 != null) {
      e.source = e1.source;
    }
    if (e2 != null) {
      e.target = e2.target;
    }
    linkOut(e, e1, d1);
    linkIn(e, e2, d2);
  }

  public void flipEdge(Edge e, Edge e1, Edge e2, int d1, int d2) {
    changeEdge(e, e1, e2, d1, d2);
  }

  /**
   * Swaps the source and target of the edge.
   */
  public void reverseEdge(Edge e) {
    changeEdge(e, e.target, e.source);
  }

  // ---------------------------------------------------------------------------------------------
  // Hiding

  /**
   * Same as {@link #removeNode(Node2)}.
   */
  public void hideNode(Node2 n) {
    removeNode(n);
  }

  /**
   * Same as {@link #reInsertNode(Node2)}.
   */
  public void unhideNode(Node2 n) {
    reInsertNode(n);
  }

  /**
   * Same as {@link #removeEdge(Edge)}.
   */
  public void hideEdge(Edge e) {
    removeEdge(e);
  }

  /**
   * Same as {@link #reInsertEdge(Edge)}.
   */
  public void unhideEdge(Edge e) {
    reInsertEdge(e);
  }

  public void showEdge(Edge e) {
    unhideEdge(e);
  }

  // ---------------------------------------------------------------------------------------------
  // Node and edge maps

  /**
   * Creates a map keyed by the nodes of this graph. Its values survive removing, hiding and
   * reinserting the nodes.
   */
  public IntMap createNodeMap() {
    return new SlotMap.Nodes(this);
  }

  public IntMap createIntMap() {
    return createNodeMap();
  }

  public IntMap newIntMap() {
    return createNodeMap();
  }

  public IntMap getNodeIntMap() {
    return createNodeMap();
  }

  public IntMap createFlags() {
    return createNodeMap();
  }

  public IntMap layerMap() {
    return createNodeMap();
  }

  /**
   * Releases a map created by createNodeMap(); its values are dropped.
   */
  public void disposeNodeMap(IntMap map) {
    ((SlotMap)map).clear();
  }

  public void disposeIntMap(IntMap map) {
    disposeNodeMap(map);
  }

  public void releaseIntMap(IntMap map) {
    disposeNodeMap(map);
  }

  public void restoreNodeMap(IntMap map) {
    disposeNodeMap(map);
  }

  public void restoreLayers(IntMap map) {
    disposeNodeMap(map);
  }

  public void setFlags(IntMap map) {
    disposeNodeMap(map);
  }

  /**
   * Creates a map keyed by the edges of this graph. Its values survive removing, hiding and
   * reinserting the edges.
   */
  public EdgeMap createEdgeMap() {
    return new SlotMap.Edges(this);
  }

  public EdgeMap newEdgeMap() {
    return createEdgeMap();
  }

  public EdgeMap createLabelMap() {
    return createEdgeMap();
  }

  public EdgeMap getEdgeLayoutMap() {
    return createEdgeMap();
  }

  /**
   * Releases a map created by createEdgeMap(); its values are dropped.
   */
  public void disposeEdgeMap(EdgeMap map) {
    ((SlotMap)map).clear();
  }

  public void disposeMap(IntMap map) {
    disposeNodeMap(map);
  }

  public void disposeMap(EdgeMap map) {
    disposeEdgeMap(map);
  }

  public void releaseLabelMap(EdgeMap map) {
    disposeEdgeMap(map);
  }

  public void setEdgeLayoutMap(EdgeMap map) {
    disposeEdgeMap(map);
  }

  public void dispose(IntMap map) {
    disposeNodeMap(map);
  }

  public void dispose(EdgeMap map) {
    disposeEdgeMap(map);
  }

  // ---------------------------------------------------------------------------------------------
  // Data providers

  /**
   * Returns the provider registered under the key, or null.
   */
  public NodeMap getDataProvider(Object key) {
    return (NodeMap)dataProviders.get(key);
  }

  public NodeMap getNodeMap(Object key) {
    return getDataProvider(key);
  }

  public NodeMap getDataMap(Object key) {
    return getDataProvider(key);
  }

  public NodeMap getMap(Object key) {
    return getDataProvider(key);
  }

  public NodeMap getData(Object key) {
    return getDataProvider(key);
  }

  public NodeMap getProperty(Object key) {
    return getDataProvider(key);
  }

  public NodeMap getRealizer(Object key) {
    return getDataProvider(key);
  }

  public NodeMap createNodeMap(Object key) {
    return getDataProvider(key);
  }

  /**
   * Registers the provider under the key, replacing any provider registered there before.
   */
  public void addDataProvider(Object key, NodeMap provider) {
    dataProviders.put(key, provider);
  }

  public void setDataProvider(Object key, NodeMap provider) {
    addDataProvider(key, provider);
  }

  public void setData(Object key, NodeMap provider) {
    addDataProvider(key, provider);
  }

  public void setMapping(Object key, NodeMap provider) {
    addDataProvider(key, provider);
  }

  public void setMap(Object key, NodeMap provider) {
    addDataProvider(key, provider);
  }

  public void setProperty(Object key, NodeMap provider) {
    addDataProvider(key, provider);
  }

  public void setNodeMap(Object key, NodeMap provider) {
    addDataProvider(key, provider);
  }

  public void setNodeMapData(Object key, NodeMap provider) {
    addDataProvider(key, provider);
  }

  public void putNodeMap(Object key, NodeMap provider) {
    addDataProvider(key, provider);
  }

  public void setRealizer(Object key, NodeMap provider) {
    addDataProvider(key, provider);
  }

  public void setDataValue(Object key, NodeMap provider) {
    addDataProvider(key, provider);
  }

  /**
   * Removes the provider registered under the key, if any.
   */
  public void removeDataProvider(Object key) {
    dataProviders.remove(key);
  }

  public void removeData(Object key) {
    removeDataProvider(key);
  }

  public void removeMapping(Object key) {
    removeDataProvider(key);
  }

  public void removeMap(Object key) {
    removeDataProvider(key);
  }

  public void removeProperty(Object key) {
    removeDataProvider(key);
  }

  /**
   * Releases a map created by createIntMap(), as disposeNodeMap does.
   */
  public void removeMap(IntMap map) {
    disposeNodeMap(map);
  }

  public void removeNodeMap(Object key) {
    removeDataProvider(key);
  }

  public void clearNodeMap(Object key) {
    removeDataProvider(key);
  }

  public Object[] getDataProviderKeys() {
    return dataProviders.keySet().toArray();
  }

  // ---------------------------------------------------------------------------------------------
  // GraphModel view: the elements themselves are the objects

  public Iterator nodeObjects() {
    return nodes();
  }

  public Iterator edgeObjects() {
    return edges();
  }

  public Object getSource(Object edge) {
    return ((Edge)edge).source;
  }

  public Object getTarget(Object edge) {
    return ((Edge)edge).target;
  }

  // ---------------------------------------------------------------------------------------------
  // Sequences and indices

  /**
   * Puts the nodes in the order of the comparator; their indices follow the new order.
   */
  public void sort(java.util.Comparator order) {
    Node2[] sorted = getNodeArray();
    java.util.Arrays.sort(sorted, order);
    Node2 previous = null;
    for (int i = 0; i < sorted.length; i++) {
      sorted[i].prevNode = previous;
      sorted[i].nextNode = null;
      if (previous == null) {
        firstNode = sorted[i];
      } else {
        previous.nextNode = sorted[i];
      }
      previous = sorted[i];
    }
    lastNode = previous;
    nodeIndicesStale = true;
  }

  void updateNodeIndices() {
    if (nodeIndicesStale) {
      int i = 0;
      for (Node2 n = firstNode; n != null; n = n.nextNode) {
        n.index = i++;
      }
      nodeIndicesStale = false;
    }
  }

  void updateEdgeIndices() {
    if (edgeIndicesStale) {
      int i = 0;
      for (Edge e = firstEdge; e != null; e = e.nextEdge) {
        e.index = i++;
      }
      edgeIndicesStale = false;
    }
  }

  private Node2 newNode() {
    Node2 n = new Node2(this, nodeSlots++);
    appendToSequence(n);
    return n;
  }

  private Edge newEdge(Node2 v, Edge e1, Node2 w, Edge e2, int d1, int d2) {
    if (v.graph != this || w.graph != this) {
      throw new IllegalArgumentException("End nodes are not in this graph");
    }
    Edge e = new Edge(this, edgeSlots++, v, w);
    linkOut(e, e1, d1);
    linkIn(e, e2, d2);
    appendToSequence(e);
    return e;
  }

  private void appendToSequence(Node2 n) {
    n.graph = this;
    n.index = nodeCount;
    n.prevNode = lastNode;
    n.nextNode = null;
    if (lastNode == null) {
      firstNode = n;
    } else {
      lastNode.nextNode = n;
    }
    lastNode = n;
    nodeCount++;
  }

  /**
   * Takes the node out of the sequence. The node keeps its own links, so that a cursor standing
   * on it can go on.
   */
  private void removeFromSequence(Node2 n) {
    if (n.prevNode == null) {
      firstNode = n.nextNode;
    } else {
      n.prevNode.nextNode = n.nextNode;
    }
    if (n.nextNode == null) {
      lastNode = n.prevNode;
    } else {
      n.nextNode.prevNode = n.prevNode;
      nodeIndicesStale = true;
    }
    n.graph = null;
    nodeCount--;
  }

  private void appendToSequence(Edge e) {
    e.graph = this;
    e.index = edgeCount;
    e.prevEdge = lastEdge;
    e.nextEdge = null;
    if (lastEdge == null) {
      firstEdge = e;
    } else {
      lastEdge.nextEdge = e;
    }
    lastEdge = e;
    edgeCount++;
  }

  private void removeFromSequence(Edge e) {
    if (e.prevEdge == null) {
      firstEdge = e.nextEdge;
    } else {
      e.prevEdge.nextEdge = e.nextEdge;
    }
    if (e.nextEdge == null) {
      lastEdge = e.prevEdge;
    } else {
      e.nextEdge.prevEdge = e.prevEdge;
      edgeIndicesStale = true;
    }
    e.graph = null;
    edgeCount--;
  }

  /**
   * Puts the edge among the out-edges of its source, after or before ref, or last if ref is null.
   */
  private static void linkOut(Edge e, Edge ref, int where) {
    Node2 v = e.source;
    Edge prev;
    Edge next;
    if (ref == null) {
      prev = v.lastOut;
      next = null;
    } else if (where == BEFORE) {
      prev = ref.prevOut;
      next = ref;
    } else {
      prev = ref;
      next = ref.nextOut;
    }
    e.prevOut = prev;
    e.nextOut = next;
    if (prev == null) {
      v.firstOut = e;
    } else {
      prev.nextOut = e;
    }
    if (next == null) {
      v.lastOut = e;
    } else {
      next.prevOut = e;
    }
    v.outDegree++;
  }

  /**
   * Puts the edge among the in-edges of its target, after or before ref, or last if ref is null.
   */
  private static void linkIn(Edge e, Edge ref, int where) {
    Node2 w = e.target;
    Edge prev;
    Edge next;
    if (ref == null) {
      prev = w.lastIn;
      next = null;
    } else if (where == BEFORE) {
      prev = ref.prevIn;
      next = ref;
    } else {
      prev = ref;
      next = ref.nextIn;
    }
    e.prevIn = prev;
    e.nextIn = next;
    if (prev == null) {
      w.firstIn = e;
    } else {
      prev.nextIn = e;
    }
    if (next == null) {
      w.lastIn = e;
    } else {
      next.prevIn = e;
    }
    w.inDegree++;
  }

  private static void unlinkOut(Edge e) {
    Node2 v = e.source;
    if (e.prevOut == null) {
      v.firstOut = e.nextOut;
    } else {
      e.prevOut.nextOut = e.nextOut;
    }
    if (e.nextOut == null) {
      v.lastOut = e.prevOut;
    } else {
      e.nextOut.prevOut = e.prevOut;
    }
    v.outDegree--;
  }

  private static void unlinkIn(Edge e) {
    Node2 w = e.target;
    if (e.prevIn == null) {
      w.firstIn = e.nextIn;
    } else {
      e.prevIn.nextIn = e.nextIn;
    }
    if (e.nextIn == null) {
      w.lastIn = e.prevIn;
    } else {
      e.nextIn.prevIn = e.prevIn;
    }
    w.inDegree--;
  }

  /**
   * Walks the nodes of a graph. A removed node keeps its links, so the cursor goes on from it
   * and skips nodes that were removed as well.
   */
  private static final class NodeSequenceCursor implements NodeCursor {
    private final Graph graph;
    private Node2 current;

    NodeSequenceCursor(Graph graph) {
      this.graph = graph;
      this.current = graph.firstNode;
    }

    public boolean ok() {
      return current != null;
    }

    public Node2 node() {
      return current;
    }

    public Object next() {
      Node2 n = current;
      if (n != null) {
        Node2 candidate = n.nextNode;
        while (candidate != null && candidate.graph != graph) {
          candidate = candidate.nextNode;
        }
        current = candidate;
      }
      return n;
    }

    public void prev() {
      if (current != null) {
        Node2 candidate = current.prevNode;
        while (candidate != null && candidate.graph != graph) {
          candidate = candidate.prevNode;
        }
        current = candidate;
      }
    }

    public int size() {
      return graph.nodeCount;
    }

    public void toFirst() {
      current = graph.firstNode;
    }

    public void toLast() {
      current = graph.lastNode;
    }
  }

  /**
   * Walks the edges of a graph, going on from a removed edge like the node cursor.
   */
  private static final class EdgeSequenceCursor implements EdgeCursor {
    private final Graph graph;
    private Edge current;

    EdgeSequenceCursor(Graph graph) {
      this.graph = graph;
      this.current = graph.firstEdge;
    }

    public boolean ok() {
      return current != null;
    }

    public Edge edge() {
      return current;
    }

    public Object next() {
      Edge e = current;
      if (e != null) {
        Edge candidate = e.nextEdge;
        while (candidate != null && candidate.graph != graph) {
          candidate = candidate.nextEdge;
        }
        current = candidate;
      }
      return e;
    }

    public void prev() {
      if (current != null) {
        Edge candidate = current.prevEdge;
        while (candidate != null && candidate.graph != graph) {
          candidate = candidate.prevEdge;
        }
        current = candidate;
      }
    }

    public int size() {
      return graph.edgeCount;
    }

    public void toFirst() {
      current = graph.firstEdge;
    }

    public void toLast() {
      current = graph.lastEdge;
    }
  }
}
