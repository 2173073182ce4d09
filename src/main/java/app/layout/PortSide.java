package app.layout;

/**
 * One of the four sides of a node box. The codes are the FixableFlag side codes.
 */
public final class PortSide {
	public static final PortSide NORTH = new PortSide(0, (byte) 1, "NORTH");
	public static final PortSide EAST = new PortSide(1, (byte) 4, "EAST");
	public static final PortSide SOUTH = new PortSide(2, (byte) 2, "SOUTH");
	public static final PortSide WEST = new PortSide(3, (byte) 8, "WEST");

	public static final PortSide TOP = NORTH;
	public static final PortSide RIGHT = EAST;
	public static final PortSide BOTTOM = SOUTH;
	public static final PortSide LEFT = WEST;

	private final int index;
	private final byte code;
	private final String name;

	private PortSide(int index, byte code, String name) {
		this.index = index;
		this.code = code;
		this.name = name;
	}

	/**
	 * Clockwise from NORTH: 0, 1, 2, 3.
	 */
	public int getIndex() {
		return this.index;
	}

	public byte getCode() {
		return this.code;
	}

	public boolean isHorizontal() {
		return this == NORTH || this == SOUTH;
	}

	/**
	 * True for the sides at the far end of their axis, SOUTH and WEST.
	 */
	public boolean isReversed() {
		return this == SOUTH || this == WEST;
	}

	public PortSide opposite() {
		switch (this.index) {
			case 0:
				return SOUTH;
			case 1:
				return WEST;
			case 2:
				return NORTH;
			default:
				return EAST;
		}
	}

	public String toString() {
		return this.name;
	}
}
