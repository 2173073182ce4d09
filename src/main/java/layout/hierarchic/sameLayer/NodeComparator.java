package layout.hierarchic.sameLayer;

/**
 * Marks the constructors of {@link EdgeLayoutSpec} and {@link RoutingRecord} the steps use.
 */
final class NodeComparator {
}
