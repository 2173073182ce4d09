/*
 * Hash key for a group of edges at a center node, built from the node, a group id and two flags;
 * equals and hashCode compare the same four fields.
 */
package app.layout.grouping;

import app.graph.Edge;
import app.graph.Node2;

/**
 * Key for a group of edges at a center node.
 */
class EdgeGroupKey
{
  // -- ivar ------------------------------------------

  private final Node2 node;
  private final Object groupKey;
  private final boolean reversed;
  private final boolean isSource;

  // -- ctor ------------------------------------------

  EdgeGroupKey(Node2 centerNode, Edge templateE, Object groupId, boolean reversed)
  {
    this.node = centerNode;
    this.groupKey = groupId;
    this.reversed = reversed;
    // isSource can only be true for reversed keys, so non-reversed keys for the same node and
    // group are equal whatever the direction of the template edge.
    this.isSource = reversed && templateE.getSource() == centerNode;
  }

  // -- impl Object ------------------------------------------

  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    EdgeGroupKey that = (EdgeGroupKey) o;
    if (reversed != that.reversed) return false;
    if (isSource != that.isSource) return false;
    if (!node.equals(that.node)) return false;
    if (!groupKey.equals(that.groupKey)) return false;

    return true;
  }

  public int hashCode()
  {
    int result = node.hashCode();
    // The hash uses the same fields as equals, so equal keys always land in the same bucket.
    result = 31 * result + (groupKey != null ? groupKey.hashCode() : 0);
    result = 31 * result + (reversed ? 1 : 0);
    result = 31 * result + (isSource ? 1 : 0);
    return result;
  }
}
