package app.mesh.route;

/**
 * A face of a mesh: the edges along its border, each followed by the next one of the face.
 */
class Owner {
	private final app.graph.EdgeGroup edges = new app.graph.EdgeGroup();

	void add(app.graph.Edge edge) {
		edges.add(edge);
	}

	app.graph.EdgeCursor edges() {
		return edges.edges();
	}
}
