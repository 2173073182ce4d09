package app.layout;

/**
 * Preferred placement of an edge label, coded in one byte. The two lowest bits hold the mode: 0
 * anywhere along the edge, 1 toward the source, 2 toward the target. Bit 2 (closed) allows places
 * left of the edge, bit 3 (frozen) places right of the edge, and bit 4 marks a fixed label that
 * placers leave where it is. The upper four bits are kept as they are.
 */
public final class BlockListener {
	private static final BlockListener[] INSTANCES = new BlockListener[256];

	private final byte bits;

	private BlockListener(byte bits) {
		this.bits = bits;
	}

	/**
	 * Equal bytes give the same instance.
	 */
	public static synchronized BlockListener of(byte bits) {
		int index = bits & 0xFF;
		if (INSTANCES[index] == null) {
			INSTANCES[index] = new BlockListener(bits);
		}
		return INSTANCES[index];
	}

	public byte getHighBits() {
		return (byte) (this.bits & 0xF0);
	}

	public byte getLowBits() {
		return (byte) (this.bits & 0x0F);
	}

	public byte getMode() {
		return (byte) (this.bits & 0x03);
	}

	/**
	 * Open is the opposite of closed: an open placement keeps the label off the left side.
	 */
	public boolean isOpen() {
		return !isClosed();
	}

	public boolean isClosed() {
		return (this.bits & 0x04) != 0;
	}

	public boolean isFrozen() {
		return (this.bits & 0x08) != 0;
	}

	public boolean isFixed() {
		return (this.bits & 0x10) != 0;
	}

	/**
	 * Whether the label may lie left of its edge: the closed bit, or no side bit at all.
	 */
	public boolean isForward() {
		return isClosed() || !isFrozen();
	}

	/**
	 * Whether the label lies on its edge: a fixed label.
	 */
	public boolean isSelfLoop() {
		return isFixed();
	}

	/**
	 * The distance the label keeps from its edge. The placement byte holds none, so labels keep
	 * none.
	 */
	public double getExtent() {
		return 0;
	}

	/**
	 * The side of its edge the label takes: 4 on the edge (fixed), 1 left only (closed), 2 right
	 * only (frozen), 0 any side.
	 */
	public byte getSideCode() {
		if (isFixed()) {
			return 4;
		}
		if (isClosed() != isFrozen()) {
			return isClosed() ? (byte) 1 : (byte) 2;
		}
		return 0;
	}

	/**
	 * The quarters of its edge the label prefers: west and east toward the source, north and south
	 * toward the target; west and north on the left or on any side, east and south on the right
	 * only.
	 */
	public boolean isWest() {
		return getMode() == 1 && isForward();
	}

	public boolean isEast() {
		return getMode() == 1 && !isForward();
	}

	public boolean isNorth() {
		return getMode() == 2 && isForward();
	}

	public boolean isSouth() {
		return getMode() == 2 && !isForward();
	}

	public String toString() {
		return "BlockListener{bits=" + (this.bits & 0xFF) + '}';
	}
}
