// Stand-in for the outside GraphML framework (not part of this library).
package s.j.s.input;

import app.graph.Edge;
import app.graph.Graph;

/**
 * The graph being read and the edge whose data is being read.
 */
public class DeserializationContext {
	private final Graph graph;
	private Edge edge;

	public DeserializationContext(Graph graph) {
		this.graph = graph;
	}

	public Graph getGraph() {
		return graph;
	}

	public Object getEdge() {
		return edge;
	}

	public void setEdge(Edge edge) {
		this.edge = edge;
	}
}
