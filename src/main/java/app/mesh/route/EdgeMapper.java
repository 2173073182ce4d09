/*
 * Declares a single operation that maps one graph edge to an edge.
 */
package app.mesh.route;

public interface EdgeMapper {
	app.graph.Edge map(app.graph.Edge e);
}
