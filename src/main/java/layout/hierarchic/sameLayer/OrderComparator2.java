/*
 * Joins Comparator and OrderedKey in one type without adding members.
 */
package layout.hierarchic.sameLayer;

import app.util.OrderedKey;
import java.util.Comparator;

interface OrderComparator2 extends Comparator, OrderedKey {
}
