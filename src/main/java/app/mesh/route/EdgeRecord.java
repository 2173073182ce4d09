package app.mesh.route;

/**
 * A record that stores an edge, a visited flag and an owner.
 */
public class EdgeRecord {
	private app.graph.Edge edge;
	/**
	 * visited starts false and owner starts null until a setter runs.
	 */
	private boolean visited;
	private Owner owner;

	void setEdge(app.graph.Edge edge) {
		this.edge = edge;
	}

	app.graph.Edge getEdge() {
		return edge;
	}

	boolean isVisited() {
		return visited;
	}

	void setVisited(boolean visited) {
		this.visited = visited;
	}

	Owner getOwner() {
		return owner;
	}

	void setOwner(Owner owner) {
		this.owner = owner;
	}
}
