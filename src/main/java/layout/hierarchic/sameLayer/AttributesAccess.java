package layout.hierarchic.sameLayer;

/**
 * Marks the constructor of {@link ComparableKey} that the items use.
 */
final class AttributesAccess {
}
