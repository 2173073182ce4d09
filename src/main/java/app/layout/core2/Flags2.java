package app.layout.core2;

/**
 * Marker taken by the constructor of {@link ForceCalculator} that subclasses call.
 */
final class Flags2 {
	private Flags2() {
	}
}
