/*
 * Orders keys by the size of the NodeCollection that type2Nodes maps them to, largest first.
 */
package app.layout.grouping;

import java.util.Comparator;
import java.util.Map;

import app.graph.NodeCollection;
import app.util.MathUtil;

class NodeCountComparator implements Comparator
{
  private final Map type2Nodes;

  NodeCountComparator(Map map)
  {
    type2Nodes = map;
  }

  // larger node lists first
  public int compare(Object o, Object o1)
  {
    NodeCollection n0 = (NodeCollection) type2Nodes.get(o);
    NodeCollection n1 = (NodeCollection) type2Nodes.get(o1);
    // Negating the result reverses ascending order; sizes 5 and 2 make the inner compare positive,
    // the result negative, so the size-5 key sorts first.
    return -MathUtil.compare(n0.size(), n1.size());
  }
}
