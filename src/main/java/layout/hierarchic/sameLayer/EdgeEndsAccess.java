package layout.hierarchic.sameLayer;

/**
 * Marks the constructor of {@link EdgeEnds} the steps use.
 */
final class EdgeEndsAccess {
}
