/*
 * Acts as a constraint pass with priority 5. applyConstraint stores the node and the LayoutState,
 * collects the orders of the node's neighbors, and scans a range of candidate offsets taken from
 * the first neighbor. Where a candidate fits, it merges the orders into the given arrays, and it
 * then marks the state compact. adjustSize reads an order value at the node's width to set its
 * spacing and size, and copies per-neighbor weights when that value is 3.
 */
package app.layout.tree;

import app.geom.Bounds;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;

/**
 * Constraint pass that merges the orders of a node's neighbors.
 */
class RankLayouter extends ConstraintPass
{
  public void applyConstraint(Node2 node, OrderArray topOrder, OrderArray bottomOrder, OrderArray[] bestArrays, LayoutState helper)
  {
    // Both fields must be set before layoutChain runs, because it reads them instead of taking
    // them as parameters.
    rootNode = node;
    this.helper = helper;
    
    layoutChain(new NodeCollection(node.getNeighbors()).toArray(),
      topOrder, bottomOrder, bestArrays);
    
    helper.setCompact(true);
  }
  
  
  private void layoutChain(Node2[] layerNodes, OrderArray topOrder, OrderArray bottomOrder, OrderArray[] bestArrays)
  {
    int mask = AbstractNodePlacer.mask;
    
    OrderArray[] topOrders = new OrderArray[layerNodes.length];
    OrderArray[] bottomOrders = new OrderArray[layerNodes.length];
    
    helper.collectOrders(layerNodes, bottomOrders, topOrders);
    
    Bounds size = helper.getNodeSize(rootNode);
    int width = (int)size.getWidth();
    int height = (int)size.getHeight();
    
    // Only the first neighbor's orders drive the scan, so a node with no neighbors fails here on
    // an empty array.
    OrderArray firstTopOrder = topOrders[0];
    OrderArray firstBottomOrder = bottomOrders[0];
    
    // The scan covers the larger of the root width and the last top entry, up to the larger of the
    // width and maxOffset. For example, width 30, last entry 20 and maxOffset 50 give j from 30 to
    // 50.
    int minSize = Math.max(width, firstTopOrder.get(firstTopOrder.size() - 1));
    int maxSize = Math.max(width, maxOffset(firstTopOrder)) + 1;
    
    for (int j = minSize; j < maxSize; ++j)
    {
      int index = helper.rightBound(layerNodes[0], j, firstBottomOrder);
      // index2 shifts the bound by the root height. index3 starts at the width and is raised from
      // the top order only when index2 is within the column count.
      int index2 = height + index;
      int index3 = width;
      
      if (index2 < helper.getColumnCount())
      {
        index3 = Math.max(index3, firstTopOrder.get(index));
      }
      // Orders are merged only when index2 fits the columns, index3 fits the rows, and index3 does
      // not exceed the candidate j.
      if (index2 < helper.getColumnCount() && index3 < helper.getRowCount() && index3 <= j)
      {
        mergeOrders(index2, index3, bottomOrder, topOrder, bestArrays);
      }
      
      if (mask != 0)
      {
        break;
      }
    }
  }

  
  /**
   * Returns the first offset that is not Integer.MAX_VALUE, at least 0; 0 if there is none.
   */
  private static int maxOffset(OrderArray offsets)
  {
    int mask = AbstractNodePlacer.mask;
    int max = 0;
    
    for (int i = 0; i < offsets.size(); ++i)
    {
      int value = offsets.get(i);
      if (mask != 0)
      {
        return value;
      }
      if (value != Integer.MAX_VALUE)
      {
        // The Math.max call with 0 clamps a negative first value to 0.
        return Math.max(max, offsets.get(i));
      }
    }
    
    return max;
  }
  

  public void adjustSize(Node2 node, Bounds size, LayoutState helper)
  {
    int mask = AbstractNodePlacer.mask;
    
    OrderArray[] orderArrays = helper.getOrderArrays(node);
    OrderArray rightOrder = helper.getRightOrder(node);
    
    // A node without a parent uses its own size in place of the parent's size.
    Bounds layerSize = helper.getNodeSize(node.parent() != null ? node.parent() : node);
    int topOffset = (int)Math.max(size.getWidth(), layerSize.getWidth());
    int type = orderArrays[index].get(topOffset);
    
    // Type 3 copies each neighbor's value from the cell at topOffset into its weight before the
    // spacing and size are set.
    if (type == 3)
    {
      IntMap offsetIntMap = helper.getCell(topOffset, node);
      
      for (NodeCursor nc = node.getNeighbors(); nc.valid(); nc.next())
      {
        Node2 neighbor = nc.node();
        helper.setWeight(neighbor, offsetIntMap.getInt(neighbor));
        if (mask != 0)
        {
          return;
        }
      }
    }
    
    // The type becomes the node's spacing. The new size pairs topOffset with the right order's
    // entry at that same position.
    helper.setSpacing(node, type);
    helper.setSize(node, new Bounds(topOffset, rightOrder.get(topOffset)));
  }
  
  
  public int getPriority()
  {
    return 5;
  }
  
  
  private Node2 rootNode;
  private LayoutState helper;
}
