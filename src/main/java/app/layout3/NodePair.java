package app.layout3;

import app.graph.Node2;

/**
 * Represents a node pair.
 */
class NodePair
{
	private final Node2 first;
	private final Node2 second;


	/**
	 * Creates a new pair from the given nodes.
	 * @param aFirst the first node.
	 * @param aSecond the second node.
	 */
	public NodePair(Node2 aFirst, Node2 aSecond)
	{
		first = aFirst;
		second = aSecond;
	}

	public boolean equals(Object other)
	{
		if (this == other)
			return true;
		if (other == null || getClass() != other.getClass())
			return false;

		NodePair nodePair = (NodePair)other;

		// The pair is ordered: (a, b) does not equal (b, a). Null nodes are allowed and equal only
		// null.
		if (first != null ? !first.equals(nodePair.first)
				: nodePair.first != null)
			return false;
		if (second != null ? !second.equals(nodePair.second)
				: nodePair.second != null)
			return false;

		return true;
	}

	public int hashCode()
	{
		int result;
		// The hash is 31 * hash(first) + hash(second), with 0 for null, so swapped pairs usually
		// hash differently.
		result = 31 * (first != null ? first.hashCode() : 0);
		result = result + (second != null ? second.hashCode() : 0);
		return result;
	}
}
