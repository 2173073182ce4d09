package layout.hierarchic.sameLayer;

/**
 * Marks the constructor of {@link OrderComparator} the steps use.
 */
final class RouteAttr {
}
