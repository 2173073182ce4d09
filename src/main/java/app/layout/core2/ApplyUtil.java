package app.layout.core2;

/**
 * Guard flag tested by the loops of {@link LayoutHelper}; nothing sets it.
 */
final class ApplyUtil {
	static int ENABLE_CHECKS;

	private ApplyUtil() {
	}
}
