package layout.circular.organic;

/**
 * Guard flag tested by the loops of this package; nothing sets it.
 */
final class Flags {
	static boolean ENABLED;

	private Flags() {
	}
}
