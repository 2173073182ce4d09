package app.layout;

import app.graph.Graph;

/**
 * Visits the edge labels a router places along the routes of a graph: first each label with the
 * side of the segment it is placed at, then, once the routes are done, each label again to write
 * its place.
 */
public interface RouteVisitor {
	void begin(Graph graph);

	/**
	 * The label is placed at a segment with the given side, the side on the left of the segment's
	 * direction.
	 */
	void route(Graph graph, EdgeRoute label, PortSide side);

	/**
	 * The routes are done: the label takes its place.
	 */
	void route(Graph graph, EdgeRoute label);

	void end(Graph graph);
}
