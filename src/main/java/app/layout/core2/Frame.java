package app.layout.core2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.graph.Edge;
import app.layout.AbstractGraphLayout;

/**
 * The bodies of one simulation run and the states of the edges, looked up by graph element.
 */
public class Frame implements NodeIndex {
	private final AbstractGraphLayout graph;
	private final Map bodies = new HashMap();
	private final List order = new ArrayList();
	private final Map edgeStates = new HashMap();

	public Frame(AbstractGraphLayout graph) {
		this.graph = graph;
	}

	public AbstractGraphLayout getGraph() {
		return graph;
	}

	/**
	 * Adds the body of a graph node; bodies are numbered in the order they are added.
	 */
	public void add(Node2 body) {
		body.setIndex(order.size());
		order.add(body);
		bodies.put(body.getGraphNode(), body);
	}

	/**
	 * The bodies in the order they were added.
	 */
	public List getBodies() {
		return order;
	}

	public Node2 getNode(app.graph.Node2 node) {
		return (Node2) bodies.get(node);
	}

	public Node2 lookup(app.graph.Node2 node) {
		return getNode(node);
	}

	/**
	 * The state of a node is held by its body.
	 */
	public VertexState getState(app.graph.Node2 node) {
		return getNode(node);
	}

	public VertexState getNodeData(app.graph.Node2 node) {
		return getState(node);
	}

	public EdgeState getEdgeState(Edge edge) {
		EdgeState state = (EdgeState) edgeStates.get(edge);
		if (state == null) {
			state = new EdgeState();
			edgeStates.put(edge, state);
		}
		return state;
	}
}
