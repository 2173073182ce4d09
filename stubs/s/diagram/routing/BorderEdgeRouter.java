// Stand-in for the outside visual graph model (not part of this library).
package s.diagram.routing;

import app.graph.Graph;
import s.diagram.DiagramGraph;

/**
 * The router that keeps edge ends on node borders in a diagram graph.
 */
public class BorderEdgeRouter {
	/**
	 * The router the graph carries, or null when it carries none or is no diagram graph.
	 */
	public static BorderEdgeRouter lookup(Graph graph) {
		return graph instanceof DiagramGraph ? ((DiagramGraph) graph).borderEdgeRouter : null;
	}
}
