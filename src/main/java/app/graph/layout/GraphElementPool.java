/*
 * Keeps removed edges and nodes of a graph on two stacks so they can be reinserted instead of
 * created anew. obtainEdge and obtainNode pop the most recently recycled element and reinsert it,
 * creating a new one only when the stack is empty; the recycle methods remove the element from the
 * graph and push it.
 */
package app.graph.layout;

import app.graph.Edge;
import app.graph.Graph;
import app.graph.Node2;
import app.route.connector.RouterState;

class GraphElementPool {
  Edge[] edgePool;
  Node2[] nodePool;
  int edgePoolSize;
  int nodePoolSize;
  private Graph graphFactory;
  
  public GraphElementPool(Graph graphFactory) {
    this.graphFactory = graphFactory;
    edgePool = new Edge[200];
    edgePoolSize = 0;
    nodePool = new Node2[200];
    nodePoolSize = 0;
  }

  public Edge obtainEdge(Node2 source, Node2 target) {
    if (edgePoolSize == 0) {
      return graphFactory.createEdge(source, target);
    }
    Edge result = edgePool[--edgePoolSize];
    graphFactory.changeEdge(result, source, target);
    graphFactory.reInsertEdge(result);
    return result;
  }
  
  public void recycleEdge(Edge edge) {
    graphFactory.removeEdge(edge);
    // A full stack doubles its capacity, for example from 200 to 400, copying the old entries
    // across.
    if (edgePoolSize >= edgePool.length) {
      Edge[] p = new Edge[2 * edgePoolSize];
      System.arraycopy(edgePool, 0, p, 0, edgePool.length);
      edgePool = p;
    }
    edgePool[edgePoolSize++] = edge;
  }
  
  public Node2 obtainNode() {
    if (nodePoolSize == 0) {
      return graphFactory.createNode();
    } 
    Node2 result = nodePool[--nodePoolSize];
    graphFactory.reInsertNode(result);
    return result;
  }
  
  public void recycleNode(Node2 node) {
    int flag = RouterState.flag;
    removal: {
      // While RouterState.flag is zero, every incoming and then every outgoing edge is recycled
      // first, so the node has no edges when it is removed.
      while (node.inDegree() > 0) {
        recycleEdge(node.firstInEdge());
        if(flag != 0) break removal;
        if(flag == 0) continue;
      }
      while (node.outDegree() > 0) {
        recycleEdge(node.firstOutEdge());
        if(flag != 0) break removal;
        if(flag == 0) continue;
      }
      graphFactory.removeNode(node);
    }
    if (nodePoolSize >= nodePool.length) {
      Node2[] p = new Node2[2 * nodePoolSize];
      System.arraycopy(nodePool, 0, p, 0, nodePool.length);
      nodePool = p;
    }
    nodePool[nodePoolSize++] = node;
  }
}
