/*
 * Sorts NodeWeight objects by descending weight, so heavier nodes come first and equal weights
 * compare as 0.
 */
package layout.hierarchic.sameLayer;

import java.util.Comparator;

final class WeightDescComparator implements Comparator {
  public int compare(Object o1,Object o2) {
    NodeWeight nodeWeight = (NodeWeight)o1;
    NodeWeight nodeWeight2 = (NodeWeight)o2;

    if(nodeWeight.getWeight() > nodeWeight2.getWeight()){
      return -1;
    }
    if(nodeWeight.getWeight() < nodeWeight2.getWeight()){
      return 1;
    }
    return 0;
  }
}
