/*
 * Chain state for one node. The constructor pairs each edge of a group with that edge's node
 * opposite the given node. The object then keeps a growable list of layers with a stored position
 * per layer, along with left and right chains, their counts, chain nodes, a reversed flag, a
 * current node and a current edge map. Layers must be added with addLayer or addLayers before
 * getLayer, getPosition, getRemaining or getEndpoints read them by index. The chain and count
 * fields are read and written only through the static accessors.
 */
package layout.hierarchic.sameLayer;

import java.util.ArrayList;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeMap;
import app.graph.PointCursor;

class NodeChainState {
  private final Node2 graph;
  private final BusDescriptor busDescriptor;
  private final ArrayList nodes;
  private ArrayList leftChain;
  private ArrayList rightChain;
  private boolean isReversed;
  private Node2 currentNode;
  private Node2[] chainNodes;
  private boolean isSequential;
  private NodeMap currentEdge;
  private ArrayList layerLists;
  /**
   * positions[i] belongs to layer i of layerLists and is 0 for a new layer. The array can be
   * longer than the layer count.
   */
  private int[] positions;
  private int leftCount;
  private int rightCount;

  /**
   * Creates an entry for each edge of the group, paired with the edge's node opposite to the given node.
   */
  NodeChainState(Node2 graph, BusDescriptor busDescriptor, boolean sequential, EdgeGroup edges) {
    boolean flag = Toggles.flag;
    this.graph = graph;
    // Sized to the group, and entries follow the cursor's edge order.
    this.nodes = new ArrayList(edges.size());

    this.busDescriptor = busDescriptor;
    EdgeCursor cursor = edges.edgeCursor();

    while (cursor.ok()) {
      Edge edge = cursor.edge();
      Node2 opposite = edge.opposite(graph);
      // The third EdgeEntry argument is null for every entry built here.
      EdgeEntry entry = new EdgeEntry(edge, opposite, null);
      this.nodes.add(entry);
      cursor.next();
      if (flag) {
        return;
      }

      if (flag) {
        break;
      }
    }

    this.isSequential = sequential;
    this.layerLists = new ArrayList(5);
    // Starts with room for five layer positions; addLayer grows it when needed.
    this.positions = new int[5];
  }

  void addLayers(int layerCount) {
    boolean flag = Toggles.flag;
    int i = 0;

    do {
      if (i >= layerCount) {
        return;
      }

      addLayer();
      ++i;
      if (flag) {
        return;
      }
    } while (!flag);

  }

  int layerCount() {
    return this.layerLists.size();
  }

  NodeCollection getLayer(int layerIndex) {
    return (NodeCollection)this.layerLists.get(layerIndex);
  }

  void addLayer() {
    boolean flag = Toggles.flag;
    int newLayerCount = this.layerCount() + 1;
    this.layerLists.add(new NodeCollection());
    // Grows only when the new layer has no slot. With length 5, the sixth layer gives a new array
    // of 11 with the first five values copied and the rest 0.
    if (this.positions.length < newLayerCount) {
      int[] newPositions = new int[newLayerCount + 5];
      int i = 0;

      do {
        if (i >= this.positions.length) {
          this.positions = newPositions;
          return;
        }

        newPositions[i] = this.positions[i];
        i++;
        if (flag) {
          return;
        }
      } while (!flag);

    }
  }

  /**
   * Returns the two cursors of the given layer around the stored position; either may be null.
   */
  PointCursor[] getEndpoints(int layerIndex) {
    PointCursor[] result = new PointCursor[2];

    NodeCollection layer = this.getLayer(layerIndex);
    int left = this.getPosition(layerIndex);
    int right = this.getRemaining(layerIndex);
    PointCursor lower = null;
    PointCursor upper = null;

    // Position 0 puts the layer's head cursor in slot 0 and leaves slot 1 null, even for an empty
    // layer. A position at the layer's end puts the tail cursor in slot 1 only.
    if (left == 0) {
      lower = layer.getHeadCursor();
    } else if (right == 0) {
      upper = layer.getTailCursor();
    } else {
      // Otherwise, for layer size 4 and position 2, slot 0 holds the cursor at index 2 and slot 1
      // the cursor after it.
      PointCursor c = layer.getCursorAt(left);
      lower = c;
      upper = c.nextCursor();
    }

    result[0] = lower;
    result[1] = upper;
    return result;
  }

  int getPosition(int layerIndex) {
    return this.positions[layerIndex];
  }

  int getRemaining(int layerIndex) {
    // Number of the layer's nodes from the stored position onward.
    return this.getLayer(layerIndex).size() - this.positions[layerIndex];
  }

  boolean isSequentialChain() {
    return this.isSequential;
  }

  static Node2 getGraph(NodeChainState state) {
    return state.graph;
  }

  /**
   * Each static setter returns the value it stores, like an assignment expression.
   */
  static NodeMap setCurrentEdge(NodeChainState state, NodeMap currentEdge) {
    state.currentEdge = currentEdge;
    return currentEdge;
  }

  static NodeMap getCurrentEdge(NodeChainState state) {
    return state.currentEdge;
  }

  static Node2 setCurrentNode(NodeChainState state, Node2 currentNode) {
    state.currentNode = currentNode;
    return currentNode;
  }

  static ArrayList getNodes(NodeChainState state) {
    return state.nodes;
  }

  static ArrayList getRightChain(NodeChainState state) {
    return state.rightChain;
  }

  static ArrayList setRightChain(NodeChainState state, ArrayList rightChain) {
    state.rightChain = rightChain;
    return rightChain;
  }

  static ArrayList setLeftChain(NodeChainState state, ArrayList leftChain) {
    state.leftChain = leftChain;
    return leftChain;
  }

  static ArrayList getLeftChain(NodeChainState state) {
    return state.leftChain;
  }

  static boolean setReversed(NodeChainState state, boolean reversed) {
    state.isReversed = reversed;
    return reversed;
  }

  static BusDescriptor getBusDescriptor(NodeChainState state) {
    return state.busDescriptor;
  }

  static int setLeftCount(NodeChainState state, int leftCount) {
    state.leftCount = leftCount;
    return leftCount;
  }

  static int setRightCount(NodeChainState state, int rightCount) {
    state.rightCount = rightCount;
    return rightCount;
  }

  static int getRightCount(NodeChainState state) {
    return state.rightCount;
  }

  static int getLeftCount(NodeChainState state) {
    return state.leftCount;
  }

  static int[] getPositions(NodeChainState state) {
    return state.positions;
  }

  static boolean isReversed(NodeChainState state) {
    return state.isReversed;
  }

  static Node2 getCurrentNode(NodeChainState state) {
    return state.currentNode;
  }

  static Node2[] setChainNodes(NodeChainState state, Node2[] chainNodes) {
    state.chainNodes = chainNodes;
    return chainNodes;
  }

  static Node2[] getChainNodes(NodeChainState state) {
    return state.chainNodes;
  }
}
