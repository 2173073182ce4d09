package app.layout.orthogonal.routing;

/**
 * Says which candidate path the routing pipeline takes for an edge: the pipeline measures every
 * candidate and compares the measures in the order getCriteria gives, the smaller value winning.
 */
public interface RoutingStrategy
{
	/**
	 * Segments that run through a node box (or a box the node's labels take) other than the
	 * edge's ends.
	 */
	int NODE_CROSSINGS = 0;

	/**
	 * Crossings with the paths of the other edges.
	 */
	int EDGE_CROSSINGS = 1;

	int BENDS = 2;

	int LENGTH = 3;

	int[] getCriteria();
}
