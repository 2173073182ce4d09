package app.layout3;

import app.graph.Edge;
import app.graph.EdgeGroup;
import app.graph.Node2;
import app.graph.NodeCollection;

/**
 * A chain of nodes, built outward from one node, with the edges that join
 * nodes of the chain.
 */
class ChainBuilder
{
	private final NodeCollection nodes = new NodeCollection();
	private final EdgeGroup edges = new EdgeGroup();

	ChainBuilder(Node2 start)
	{
		nodes.add(start);
	}

	public void prepend(Node2 node)
	{
		nodes.addFirst(node);
	}

	public void append(Node2 node)
	{
		nodes.addLast(node);
	}

	public void addEdge(Edge edge)
	{
		edges.add(edge);
	}

	/**
	 * Returns the nodes in chain order.
	 */
	public NodeCollection getNodes()
	{
		return nodes;
	}

	public EdgeGroup getEdges()
	{
		return edges;
	}

	/**
	 * Returns the position of the node in the chain, or -1.
	 */
	public int indexOf(Node2 node)
	{
		return nodes.indexOf(node);
	}
}
