// Stand-in for the outside GraphML framework (not part of this library).
package s.j.s;

/**
 * Names shared by the GraphML readers.
 */
public final class GraphMLConstants {
	/** The namespace of the GraphML elements (graphml, key, graph, node, edge, data). */
	public static final String NAMESPACE = "http://graphml.graphdrawing.org/xmlns";

	private GraphMLConstants() {
	}
}
