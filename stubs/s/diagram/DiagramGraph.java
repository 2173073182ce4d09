// Stand-in for the outside visual graph model (not part of this library).
package s.diagram;

import app.graph.Graph;
import s.diagram.routing.BorderEdgeRouter;

/**
 * A graph with a visual model; it may carry a border edge router.
 */
public class DiagramGraph extends Graph {
	public BorderEdgeRouter borderEdgeRouter;
}
