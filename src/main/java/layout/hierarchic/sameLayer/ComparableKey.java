/*
 * Attributes subtype over a Comparable with two mutable doubles, bound and weight; the package
 * constructor passes only the comparable on.
 */
package layout.hierarchic.sameLayer;

class ComparableKey extends Attributes {
  double bound;
  double weight;

  private ComparableKey(Comparable comparable) {
    super(comparable);
  }

  ComparableKey(Comparable comparable, AttributesAccess access) {
    this(comparable);
  }
}
