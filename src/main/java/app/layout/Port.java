package app.layout;

/**
 * A place where an edge end may connect to its node: a side of the node, optionally a fixed point
 * given as an offset from the node center, and the cost of using it. Sides use the FixableFlag
 * codes 1 top, 2 bottom, 4 right and 8 left, combined as bits; 0 means any side.
 */
public final class Port {
	/**
	 * Keys of edge data providers that hold the candidate ports of the source and target ends.
	 */
	public static final Object SOURCE_KEY = "y.layout.PortCandidate.SOURCE_PCLIST_DPKEY";
	public static final Object TARGET_KEY = "y.layout.PortCandidate.TARGET_PCLIST_DPKEY";

	private final double x;
	private final double y;
	private final byte side;
	private final boolean located;
	private final double cost;

	private Port(double x, double y, byte side, boolean located, double cost) {
		this.x = x;
		this.y = y;
		this.side = side;
		this.located = located;
		this.cost = cost;
	}

	/**
	 * A port at the given offset from the node center, on the given side, with cost 0.
	 */
	public static Port of(double x, double y, int side) {
		return new Port(x, y, (byte) side, true, 0.0);
	}

	/**
	 * A port anywhere on the constraint's side, with cost 0.
	 */
	public static Port of(FixableFlag constraint) {
		return new Port(0.0, 0.0, constraint.getSide(), false, 0.0);
	}

	/**
	 * The distance a path keeps from the node before it turns, for the ports of a routing descriptor;
	 * 0 for the ports made by of.
	 */
	private double offset;

	/**
	 * A port at the given offset from the node center on the given side, where a path leaving or
	 * entering through it keeps the given distance from the node before it turns.
	 */
	public static Port create(double x, double y, int side, double offset) {
		Port port = of(x, y, side);
		port.offset = offset;
		return port;
	}

	public static Port create(double x, double y, int side) {
		return create(x, y, side, 0);
	}

	/**
	 * A port anywhere on the given side, with the distance a path keeps before it turns.
	 */
	public static Port create(int side, double offset) {
		Port port = ofSide(side);
		port.offset = offset;
		return port;
	}

	/**
	 * A port anywhere on the given side, with cost 0.
	 */
	public static Port ofSide(int side) {
		return new Port(0.0, 0.0, (byte) side, false, 0.0);
	}

	public double getOffset() {
		return this.offset;
	}

	/**
	 * The offset of the fixed point from the node center.
	 */
	public double getOffsetX() {
		return getX();
	}

	public double getOffsetY() {
		return getY();
	}

	/**
	 * True when the port is a fixed point.
	 */
	public boolean isActive() {
		return isAbsolute();
	}

	public double getWeight() {
		return getCost();
	}

	/**
	 * The constraint this port puts on an edge end: its side, fixed when the port is a fixed point.
	 */
	public FixableFlag getFlag() {
		return FixableFlag.of(this.side, this.located);
	}

	public double getX() {
		return this.x;
	}

	public double getY() {
		return this.y;
	}

	public byte getSide() {
		return this.side;
	}

	/**
	 * The side as seen in a layout of the given orientation (see ItemResolver), unmirrored.
	 */
	public byte getSide(byte orientation) {
		return ItemResolver.forwardSide(orientation, false, this.side);
	}

	/**
	 * The offset as seen in a layout of the given orientation; the mirror mask holds one bit per
	 * orientation, as in ItemResolver.
	 */
	public double getX(byte orientation, int mirrorMask) {
		return ItemResolver.forwardX(orientation, ItemResolver.isMirrored(orientation, mirrorMask), this.x, this.y);
	}

	public double getY(byte orientation, int mirrorMask) {
		return ItemResolver.forwardY(orientation, ItemResolver.isMirrored(orientation, mirrorMask), this.x, this.y);
	}

	public boolean hasSide(int side) {
		return (this.side & side) != 0;
	}

	/**
	 * True when the port is a fixed point; otherwise it lies anywhere on its side.
	 */
	public boolean isAbsolute() {
		return this.located;
	}

	public boolean isLocated() {
		return isAbsolute();
	}

	public double getCost() {
		return this.cost;
	}

	public double getCoordinate() {
		return getCost();
	}

	public String toString() {
		return "Port{x=" + this.x + ", y=" + this.y + ", side=" + this.side + ", located=" + this.located + ", cost=" + this.cost + '}';
	}

	public static Port fromFlag(FixableFlag constraint) {
		return of(constraint);
	}

	public boolean hasPoint() {
		return isLocated();
	}

	/**
	 * The constraint that keeps an edge end on the side of this port; a port without a single side
	 * gives the constraint for any side.
	 */
	public FixableFlag getConstraint() {
		boolean single = this.side == 1 || this.side == 2 || this.side == 4 || this.side == 8;
		return FixableFlag.of(single ? this.side : (byte) 0);
	}

	/**
	 * Same as {@link #isLocated()}.
	 */
	public boolean isEnabled() {
		return isLocated();
	}

	public boolean hasPosition() {
		return isLocated();
	}

	/**
	 * Same as {@link #getX(byte, int)}.
	 */
	public double getXOffset(byte orientation, int mirrorMask) {
		return getX(orientation, mirrorMask);
	}

	public double getYOffset(byte orientation, int mirrorMask) {
		return getY(orientation, mirrorMask);
	}

	/**
	 * The offset as seen in a layout of the given orientation, unmirrored.
	 */
	public double xOf(byte orientation) {
		return getX(orientation, 0);
	}

	public double yOf(byte orientation) {
		return getY(orientation, 0);
	}

	/**
	 * The port constraint that puts an edge end at this port in a layout of the given
	 * orientation: its side there, fixed when the port is a fixed point.
	 */
	public FixableFlag routeFor(byte orientation) {
		return FixableFlag.of(getSide(orientation), isLocated());
	}
}
