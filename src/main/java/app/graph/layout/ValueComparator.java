/*
 * Sorts edges in ascending order of a number reached through the node map. For each edge,
 * getNodeAt with the stored node picks a node, and that node's NodeState holds a NodeValue whose
 * value is compared. Equal values return 0, so the sort keeps their order.
 */
package app.graph.layout;

import java.util.Comparator;

/**
 * Sort the edges around a node.
 */
class ValueComparator
  implements Comparator {

  private app.graph.Node2 position;
  private app.graph.NodeMap values;

  public ValueComparator(
      app.graph.Node2 parent, app.graph.NodeMap factor) {
    super();

    this.position = parent;
    this.values = factor;
  }

  public int compare(Object o1, Object o2) {
    app.graph.Edge edge1 = (app.graph.Edge) o1,
      edge2 = (app.graph.Edge) o2;
    app.graph.Node2 node1 = edge1.getNodeAt(position),
      node2 = edge2.getNodeAt(position);
    NodeState n1 = (NodeState) values.get(node1),
      n2 = (NodeState) values.get(node2);
    double value1 = ((NodeValue) n1.getValue()).value,
      value2 = ((NodeValue) n2.getValue()).value;

    if (value1 < value2) {
      return -1;
    } else if (value1 > value2) {
      return 1;
    } else {
      return 0;
    }
  }
}
