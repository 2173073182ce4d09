package app.layout.tree;

import java.util.Comparator;

import app.graph.Edge;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;
import app.util.OrderedKey;

/**
 * Compares edges by the x-coordinates of their target nodes.
 */
public class NodeDistanceComparator implements Comparator, OrderedKey
{

  
  /**
   * Compares the target-nodes of <code>o1</code> and <code>o2</code> by x-value.
   * 
   * @throws ClassCastException if <code>o1</code> or <code>o2</code> is not Edge
   */
  public int compare(Object o1, Object o2)
  {
    Edge e1 = (Edge) o1;
    Edge e2 = (Edge) o2;
    
    Node2 t1 = e1.getTargetNode();
    Node2 t2 = e2.getTargetNode();    
    
    AbstractGraphLayout graph = (AbstractGraphLayout) t1.getGraph();
    
    // Sorts by ascending target x. Scaling by 100 and truncating makes centers under 0.01 apart
    // equal, and a double-to-int cast saturates at the int limits.
    return (int) (100 * (graph.getCenterX(t1) - graph.getCenterX(t2)));
  }

}
