package layout.hierarchic.sameLayer;

/**
 * A constraint between two items: the other item and the kind of order, 0 for the same layer, 1
 * or -1 for a layer below or above it, 2 or -2 for the first or last layer.
 */
public interface OrderedItem {
  Object getOther();

  byte getOrder();
}
