package app.mesh.route;

/**
 * A record containing an integer value.
 */
public class IntCell {
	/**
	 * Starts at zero; changed only through the package-private setter.
	 */
	private int value = 0;

	int getValue() {
		return value;
	}

	void setValue(int value) {
		this.value = value;
	}
}
