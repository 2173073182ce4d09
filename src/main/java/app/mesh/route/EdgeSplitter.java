package app.mesh.route;

/**
 * Removes parallel edges from a graph. Each removed edge is grouped under the
 * edge that was kept between the same two vertices.
 */
public class EdgeSplitter {
	/**
	 * The edges removed by the last partitionEdges call.
	 */
	private app.graph.EdgeGroup collected = new app.graph.EdgeGroup();
	private app.graph.EdgeMap groups;
	private app.graph.Graph graph;

	public void partitionEdges(app.graph.Graph g) {
		this.graph = g;
		collected.clear();
		groups = this.graph.newEdgeMap();
		// Maps a neighbour of the current vertex to the first edge seen to it; a later edge to the
		// same neighbour is parallel and removed.
		app.graph.IntMap owners = this.graph.newIntMap();

		for(app.graph.NodeCursor vc = this.graph.nodeCursor(); vc.hasNext(); vc.next()) {
			app.graph.Node2 v = vc.node();
			app.graph.EdgeCursor ec;
			app.graph.Edge edge;
			app.graph.Edge nextOwner = null;

			boolean assigned = false;
			ec = v.edges();
			while(ec.hasNext()) {
				edge = ec.edge();
				app.graph.Node2 opposite = edge.opposite(v);
				app.graph.Edge owner = (app.graph.Edge)owners.get(opposite);
				// An edge met again as owner of the same neighbour is kept.
				if (owner != edge) {
					if (owner == null) {
						owners.put(opposite, edge);
					} else {
						if (groups.get(owner) == null)
							groups.put(owner, new app.graph.EdgeGroup());
						((app.graph.EdgeGroup)groups.get(owner)).add(edge);
						collected.addLast(edge);
						this.graph.removeEdge(edge);
					}
				}
				ec.next();
			}

			// Reset the owners of all neighbours of v
			ec = v.edges();
			// Must finish before the next vertex, or its edges would be matched against owners
			// left from v.
			while(assigned||ec.hasNext()) {
				if (assigned) {
					owners.put(nextOwner.opposite(v), null);
					ec.next();
					assigned = false;
				} else if (ec.hasNext()) {
					nextOwner = ec.edge();
					assigned = true;
				}
			}
		}
		this.graph.disposeIntMap(owners);
	}

	public void collectEdges(Traversal t, app.graph.EdgeGroup content) {
		app.graph.EdgeCursor ec = collected.edgeCursor();
		while(ec.hasNext()) {
			content.add(ec.edge());
			ec.next();
		}
	}

	public void applyGroups() {
		// After this the group map is released and groups must not be read.
		graph.disposeEdgeMap(groups);
	}
}
