/*
 * Sorts keys by value alone through MathUtil.compare; the reversed flag plays no part in
 * compareTo, and the package constructor ignores its third argument.
 */
package app.graph.layout;

import app.util.MathUtil;

class CoordinateKey implements Comparable {
  final double value;
  final boolean reversed;
  
  private CoordinateKey(double value, boolean reversed) {
    this.value = value;
    this.reversed = reversed;
  }

  public int compareTo(Object o) {
    return MathUtil.compare(value, ((CoordinateKey)o).value); 
  }
  
  // Lets other classes of this package create an instance.
  CoordinateKey(double value, boolean reversed, Object busOrderComparator) {
    this(value, reversed);
  }
}
