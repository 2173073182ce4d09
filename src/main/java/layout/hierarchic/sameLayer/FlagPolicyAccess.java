package layout.hierarchic.sameLayer;

/**
 * Marks the constructor of {@link TrueFlagPolicy} the steps use.
 */
final class FlagPolicyAccess {
}
