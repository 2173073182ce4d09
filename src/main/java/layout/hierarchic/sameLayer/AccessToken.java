package layout.hierarchic.sameLayer;

/**
 * Marks the constructor of {@link SpacingModel} the steps use.
 */
final class AccessToken {
}
