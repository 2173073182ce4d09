package app.layout.tree;

import java.util.Comparator;

import app.graph.Edge;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;
import app.util.OrderedKey;

/**
 * Compares the y coordinates of two nodes.
 */
class ValueComparator implements Comparator, OrderedKey
{

  /**
   * Compares the targets of the two edges.
   */
  public int compare(Object o1, Object o2)
  {
    Node2 origin1 = ((Edge) o1).getTargetNode();
    Node2 origin2 = ((Edge) o2).getTargetNode();
    AbstractGraphLayout layout = (AbstractGraphLayout) origin1.getGraph();
     
    // Sorts by descending target y. The difference is scaled by 100 and truncated, so centers less
    // than 0.01 apart compare equal.
    return (int) (100 * (layout.getCenterY(origin2) - layout.getCenterY(origin1)));
  }

}
