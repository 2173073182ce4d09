package app.layout;

/**
 * Preferred placement of an edge label, coded in one byte. The two lowest bits hold the mode: 0
 * anywhere along the edge, 1 toward the source, 2 toward the target. Bit 2 (closed) allows places
 * left of the edge, bit 3 (frozen) places right of the edge, and bit 4 marks a fixed label that
 * placers leave where it is. The upper four bits are kept as they are.
 */
public final class BlockListener {
	private static final BlockListener[] INSTANCES = new BlockListener[256];

	private byte bits;

	/**
	 * The status a run gives the label: 1 selected, 2 hidden.
	 */
	private byte state;

	private double angle = Double.NaN;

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

	/**
	 * Same as {@link #getHighBits()}.
	 */
	public byte getSide() {
		return getHighBits();
	}

	/**
	 * Same as {@link #getMode()}.
	 */
	public byte getType() {
		return getMode();
	}

	/**
	 * A copy of the other placement that, unlike the shared instances of of, may be changed.
	 */
	public BlockListener(BlockListener other) {
		this.bits = other.bits;
		this.state = other.state;
		this.angle = other.angle;
	}

	public boolean isLeftOfEdge() {
		return isClosed();
	}

	public boolean isRightOfEdge() {
		return isFrozen();
	}

	/**
	 * Neither side is allowed: the label sits on the edge.
	 */
	public boolean isOnEdge() {
		return !isClosed() && !isFrozen();
	}

	public boolean isCenteredOnEdge() {
		return isOnEdge();
	}

	/**
	 * Bit 5: set when the sides are taken in absolute terms, clear when they follow the edge's
	 * direction.
	 */
	public byte getSideReference() {
		return (byte) (this.bits & 0x20);
	}

	/**
	 * The mode bits read as caps: bit 1 is the start cap and bit 0 the end cap.
	 */
	public boolean hasStartCap() {
		return (this.bits & 0x02) != 0;
	}

	public boolean hasEndCap() {
		return (this.bits & 0x01) != 0;
	}

	/**
	 * Replaces the mode bits.
	 */
	public void setCap(byte mode) {
		this.bits = (byte) (this.bits & ~0x03 | mode & 0x03);
	}

	/**
	 * Bits 6 and 7 hold the turn of a label that follows a curve: bit 6 clockwise, bit 7
	 * counter-clockwise.
	 */
	public boolean hasCurve() {
		return (this.bits & 0xC0) != 0;
	}

	public boolean isClockwise() {
		return (this.bits & 0x40) != 0;
	}

	public boolean isCounterClockwise() {
		return (this.bits & 0x80) != 0;
	}

	/**
	 * Replaces bits 6 and 7 by those of curve.
	 */
	public void setCurve(byte curve) {
		this.bits = (byte) (this.bits & 0x3F | curve & 0xC0);
	}

	/**
	 * The angle of the label's box, in radians; a placement without one says nothing about it.
	 */
	public boolean hasAngle() {
		return !Double.isNaN(this.angle);
	}

	public double getAngle() {
		return this.angle;
	}

	public void setAngle(double angle) {
		this.angle = angle;
	}

	/**
	 * A fixed label is selected: it keeps its box.
	 */
	public boolean isSelected() {
		return isFixed();
	}

	/**
	 * A label whose mode names both ends fits neither and is left out.
	 */
	public boolean isHidden() {
		return getMode() == 3;
	}

	public void setState(byte state) {
		this.state = state;
	}
}
