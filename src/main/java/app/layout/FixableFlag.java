package app.layout;

import app.graph.Edge;
import app.graph.NodeMap;

/**
 * Port constraint of one edge end: the side of the node where the end must lie, and whether the
 * end is fixed at its current point. Sides use the codes 1 top, 2 bottom, 4 right and 8 left; 0
 * means any side. The values are stored under PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY and
 * TARGET_PORT_CONSTRAINT_KEY.
 */
public final class FixableFlag {
	private final byte side;
	private final boolean fixed;

	private FixableFlag(byte side, boolean fixed) {
		this.side = side;
		this.fixed = fixed;
	}

	/**
	 * A weak constraint: only the side is given.
	 */
	public static FixableFlag of(byte side) {
		return new FixableFlag(side, false);
	}

	public static FixableFlag of(byte side, boolean fixed) {
		return new FixableFlag(side, fixed);
	}

	/**
	 * The constraint of the edge's source end, or null when the graph holds none.
	 */
	public static FixableFlag forSource(AbstractGraphLayout graph, Edge edge) {
		return lookup(graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY), edge);
	}

	public static FixableFlag getSourceFlag(AbstractGraphLayout graph, Edge edge) {
		return forSource(graph, edge);
	}

	public static FixableFlag forTarget(AbstractGraphLayout graph, Edge edge) {
		return lookup(graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY), edge);
	}

	public static FixableFlag getTargetFlag(AbstractGraphLayout graph, Edge edge) {
		return forTarget(graph, edge);
	}

	/**
	 * True when the graph holds a constraint for either end of the edge.
	 */
	public static boolean isFixable(AbstractGraphLayout graph, Edge edge) {
		return forSource(graph, edge) != null || forTarget(graph, edge) != null;
	}

	private static FixableFlag lookup(NodeMap constraints, Edge edge) {
		return constraints == null ? null : (FixableFlag) constraints.get(edge);
	}

	public byte getSide() {
		return this.side;
	}

	public byte getValue() {
		return getSide();
	}

	public byte getDirection() {
		return getSide();
	}

	/**
	 * True when the end must stay at its current point.
	 */
	public boolean isFixed() {
		return this.fixed;
	}

	/**
	 * A weak constraint gives only the side; the end may lie anywhere on it.
	 */
	public boolean isWeak() {
		return !isFixed();
	}

	public boolean isFlipped() {
		return isFixed();
	}

	public boolean hasPosition() {
		return isFixed();
	}

	public boolean isFixedPoint() {
		return isFixed();
	}

	/**
	 * True for a constraint that constrains nothing: any side, not fixed.
	 */
	public boolean isDisabled() {
		return isAny() && !isFixed();
	}

	public boolean isAny() {
		return this.side == 0;
	}

	public boolean isNone() {
		return isAny();
	}

	public boolean equals(Object other) {
		if (!(other instanceof FixableFlag)) {
			return false;
		}
		FixableFlag flag = (FixableFlag) other;
		return flag.side == this.side && flag.fixed == this.fixed;
	}

	public int hashCode() {
		return this.side * 2 + (this.fixed ? 1 : 0);
	}

	public String toString() {
		return "FixableFlag{side=" + this.side + ", fixed=" + this.fixed + '}';
	}

	/**
	 * Same as {@link #of(byte)}.
	 */
	public static FixableFlag create(byte side) {
		return of(side);
	}

	/**
	 * Same as {@link #of(byte, boolean)}.
	 */
	public static FixableFlag create(byte side, boolean fixed) {
		return of(side, fixed);
	}

	/**
	 * Same as {@link #forSource(AbstractGraphLayout, Edge)}.
	 */
	public static FixableFlag sourceFlag(AbstractGraphLayout graph, Edge edge) {
		return forSource(graph, edge);
	}

	public static FixableFlag targetFlag(AbstractGraphLayout graph, Edge edge) {
		return forTarget(graph, edge);
	}

	public byte getType() {
		return getSide();
	}

	public byte getKind() {
		return getSide();
	}

	public boolean isStrong() {
		return isFixed();
	}

	public boolean isTop() {
		return this.side == 1;
	}

	public boolean isBottom() {
		return this.side == 2;
	}

	public boolean isRight() {
		return this.side == 4;
	}

	public boolean isLeft() {
		return this.side == 8;
	}
}
