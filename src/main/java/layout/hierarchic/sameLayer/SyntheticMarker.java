package layout.hierarchic.sameLayer;

/**
 * Marks the constructor of {@link SideComparator} the steps use.
 */
final class SyntheticMarker {
}
