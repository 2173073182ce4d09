package app.layout.core2;

/**
 * Publishes, under SPACING_KEY, a value per node that shrinks with the size of the node's
 * component and is never below the lower bound (see {@link SpacingPass}).
 */
class SpacingStage {
	static final Object SPACING_KEY = "SpacingStage.SPACING_DPKEY";

	private final double lowerBound;

	SpacingStage(double lowerBound) {
		this.lowerBound = lowerBound;
	}

	static double lowerBound(SpacingStage stage) {
		return stage.lowerBound;
	}
}
