/*
 * Orders nodes by boxes in a NodeBoxes indexed by node index, mainly by vertical box centre.
 * Horizontally overlapping pairs whose top flags differ follow a special rule.
 */
package app.layout.core;

import java.awt.Rectangle;
import java.util.Comparator;

import app.graph.Node2;
import app.util.MathUtil;
import app.util.OrderedKey;

final class NodeRectComparator implements Comparator, OrderedKey
{
 private final NodeBoxes nodeBoxes;

 NodeRectComparator(NodeBoxes nodeBoxes) {
  this.nodeBoxes = nodeBoxes;
 }

 public int compare(final Object value1, final Object value2)
 {
  final Node2 node1 = (Node2)value1;
  final Rectangle rect1 = NodeBoxes.boxesOf(nodeBoxes)[node1.getIndex()];

  final Node2 node2 = (Node2)value2;
  final Rectangle rect2 = NodeBoxes.boxesOf(nodeBoxes)[node2.getIndex()];

  // For such a pair, the top node sorts first unless the other box lies entirely above it, at
  // smaller y.
  final boolean t = NodeBoxes.isTop(nodeBoxes, node1);
  if (t != NodeBoxes.isTop(nodeBoxes, node2)
      && rect1.x <= rect2.x + rect2.width
      && rect1.x + rect1.width >= rect2.x) {
   if (t) {
    return rect2.y + rect2.height < rect1.y ? 1 : -1;
   } else {
    return rect1.y + rect1.height < rect2.y ? -1 : 1;
   }
  }

  final int yComp = MathUtil.compare(rect1.y + rect1.height * 0.5, 
                            rect2.y + rect2.height * 0.5);
  if (yComp != 0) return yComp;

  // Equal centres fall back to descending node index.
  return MathUtil.compare(node2.getIndex(), node1.getIndex());
 }
}
