package layout.hierarchic.sameLayer;

/**
 * An item ranked by a weight.
 */
interface NodeWeight {
  double getWeight();
}
