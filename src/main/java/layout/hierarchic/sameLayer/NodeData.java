package layout.hierarchic.sameLayer;

import app.graph.Edge;
import app.graph.Node2;
import app.graph.PointCursor;

/**
 * The record a layered layout keeps for a node of its layers. Where the steps use two names for
 * one value, one of them is a default method that reads the other.
 */
public interface NodeData {

  /**
   * Type of a node of the user's graph.
   */
  byte NORMAL = 0;

  /**
   * Type of a node the layout inserted where an edge crosses a layer; it becomes a bend.
   */
  byte BEND = 1;

  byte getType();

  default byte getKind() {
    return getType();
  }

  /**
   * The index of the node's layer.
   */
  int getLayer();

  default int getLayerIndex() {
    return getLayer();
  }

  default int getRank() {
    return getLayer();
  }

  /**
   * The place of the node in its layer, counted from 0 at the left.
   */
  int getPosition();

  default int getOrder() {
    return getPosition();
  }

  default float getOffset() {
    return getPosition();
  }

  /**
   * The number of edges between the node and another node of its layer.
   */
  int getSameLayerEdgeCount();

  /**
   * The first cell of the list of those edges, null when there are none.
   */
  PointCursor firstSameLayerEdge();

  /**
   * The number of edges in the node's edge chain: the edges a routing step handles at the node.
   */
  int getDegree();

  default int getCount() {
    return getDegree();
  }

  /**
   * The first cell of the edge chain, null when it is empty.
   */
  PointCursor getEdgeChain();

  default PointCursor getFirstEdge() {
    return getEdgeChain();
  }

  default PointCursor getEdgeCursor() {
    return getEdgeChain();
  }

  /**
   * The lane of the node within its layer; nodes of lane 0 start the routes of their layer.
   */
  int getLane();

  GridLine getGridLine();

  void setGridLine(GridLine line);

  NodeBounds getBounds();

  NodeSize getSize();

  /**
   * The node the record belongs to.
   */
  Node2 getNode();

  /**
   * The node of the user's graph the node stands for: itself, or the end a bend node leads to.
   */
  Node2 getOriginalNode();

  /**
   * The edge a node inserted by the layout stands on, null for a node of the user's graph.
   */
  Edge getEdge();

  /**
   * What an inserted node stands for, as given when it was made.
   */
  Object getTag();

  /**
   * The group node the node lies in, null at the top level.
   */
  Node2 getParentNode();

  LayerList getLayerList();
}
