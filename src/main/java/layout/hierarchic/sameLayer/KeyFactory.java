package layout.hierarchic.sameLayer;

/**
 * Hands out the {@link PairKey}s of the edges of a layout.
 */
final class KeyFactory {
}
