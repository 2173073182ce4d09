package app.layout3;

import app.graph.Node2;

/**
 * Entry for the decomposition of the input to a series parallel graph.
 */
class DecompositionEntry
{
	/**
	 * Constant for leafs.
	 */
	static final byte TYPE_LEAF = 0;

	/**
	 * Constant for series operations.
	 */
	static final byte TYPE_SERIES = 1;

	/**
	 * Constant for parallel operations.
	 */
	static final byte TYPE_PARALLEL = 2;

	/**
	 * The type is stored without validation, so any byte value is kept.
	 */
	private final byte type;

	/**
	 * For parallel entries, the edge from source to target is looked up and marked when edge costs
	 * are computed.
	 */
	private final Node2 source;

	private final Node2 target;


	/**
	 * Creates a new decomposition entry.
	 * @param aType The type of the entry.
	 * @param aSource The source node.
	 * @param aTarget The target node.
	 */
	public DecompositionEntry(byte aType, Node2 aSource, Node2 aTarget)
	{
		type = aType;
		source = aSource;
		target = aTarget;
	}

	/**
	 * Returns the type of this entry which is one of {@link #TYPE_LEAF},
	 * {@link #TYPE_SERIES} or {@link #TYPE_PARALLEL}.
	 * @return the type of this entry.
	 */
	public byte getType()
	{
		return type;
	}

	/**
	 * Returns the source node.
	 * @return The source node.
	 */
	public Node2 getSource()
	{
		return source;
	}

	/**
	 * Returns the target node.
	 * @return The target node.
	 */
	public Node2 getTarget()
	{
		return target;
	}
}
