/*
 * Immutable weight and rank pair ordered by weight, then rank. The no-argument key uses the
 * largest values, so any key smaller in either field beats it.
 */
package layout.hierarchic.sameLayer;

class PriorityKey {
	private final double weight;
	private final int rank;

	PriorityKey() {
		this(Double.MAX_VALUE, Integer.MAX_VALUE);
	}

	PriorityKey(double weight, int rank) {
		this.weight = weight;
		this.rank = rank;
	}

	double getWeight() {
		return this.weight;
	}

	int getRank() {
		return this.rank;
	}

	/**
	 * Lower weight wins, and equal weights fall back to lower rank. Example: (2, 5) beats (2, 7),
	 * and a NaN weight never wins.
	 */
	boolean isBetterThan(PriorityKey other) {
		if (this.weight < other.weight) {
			return true;
		} else {
			return this.weight == other.weight ? this.rank < other.rank : false;
		}
	}

	boolean isPositive() {
		return this.weight > 0.0D || this.rank > 0;
	}
}
