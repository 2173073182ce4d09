package app.layout.model;

import java.util.ArrayList;
import java.util.List;

import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;

/**
 * The group elements of a graph: the group nodes and the group edges, each with its current
 * position and the origin it started from. A graph carries its state as a data provider under
 * KEY whose value for the graph is the state; the lists are filled by the caller.
 */
public class GroupState {
	public static final Object KEY = "app.layout.model.GroupState.KEY";

	private final List nodes = new ArrayList();
	private final List edges = new ArrayList();

	/**
	 * The state registered on the graph, or null when there is none.
	 */
	public static GroupState of(AbstractGraphLayout graph) {
		NodeMap provider = graph.getDataProvider(KEY);
		return provider == null ? null : (GroupState) provider.get(graph);
	}

	public static GroupState stateOf(AbstractGraphLayout graph) {
		return of(graph);
	}

	/**
	 * The group nodes, as GroupNode.
	 */
	public List nodes() {
		return this.nodes;
	}

	/**
	 * The group edges, as GroupEdge.
	 */
	public List edges() {
		return this.edges;
	}
}
