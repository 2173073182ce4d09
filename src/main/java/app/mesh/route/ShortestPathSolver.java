package app.mesh.route;

/**
 * A helper class to find the shortest path between two vertices.
 */
public class ShortestPathSolver {
	private app.graph.Graph graph;
	private app.util.queue.Queue queue;
	private app.graph.IntMap heapKeys;
	/**
	 * init and dispose must alternate; repeating either one throws.
	 */
	private boolean initialized = false;
	private app.graph.IntMap distances;
	private app.graph.IntMap predecessors;

	/**
	 * Initialize the instance with the given graph.
	 */
	public void init(app.graph.Graph g) {
		if(initialized)
			throw new RuntimeException("IntDSP.init(): already initialized !");
		this.graph = g;
		this.heapKeys = g.newIntMap();
		// The queue keeps its keys in heapKeys, which dispose frees after the queue.
		this.queue = new app.util.queue.HeapQueue(this.graph, this.heapKeys);
		this.distances = g.newIntMap();
		this.predecessors = g.newIntMap();
		this.initialized = true;
	}

	/**
	 * Dispose the resources acquired for the internal state.
	 */
	public void dispose() {
		if(!initialized)
			throw new RuntimeException("IntDSP.dispose(): not initialized !");
		queue.dispose();
		graph.disposeIntMap(heapKeys);
		graph.disposeIntMap(distances);
		graph.disposeIntMap(predecessors);
		initialized = false;
	}

	/**
	 * Compute the shortest path from u to v.
	 */
	public app.graph.EdgeGroup findPath(app.graph.Node2 u, app.graph.Node2 v, app.graph.NodeMap edgeCost) {
		if(!initialized)
			throw new RuntimeException("IntDSP.start(): not initialized !");

		graph.reset();

		app.graph.Node2 source = u;
		app.graph.Node2 target = v;

		app.graph.NodeCursor nc;
		app.graph.Node2 node1 = null, node2 = null;

		// start DSP from source to target
		{ // initialization
			nc = graph.nodeCursor();    // set distances to max
			while(nc.hasNext()) {
				node1 = nc.node();
				// MAX_VALUE marks a node as not yet reached.
				distances.putInt(node1, Integer.MAX_VALUE);
				nc.next();
			}
			distances.putInt(source, 0); // except for source
			queue.clear();            // clear queue
		}
		queue.insert(source, 0); // insert source

		while(!queue.isEmpty()) {
			node1 = queue.poll();                      // get node with smallest distance
			int dist1 = distances.getInt(node1);        // and distance
			// Nodes come out in distance order, so once one is unreachable, no reachable node
			// remains.
			if(dist1 == Integer.MAX_VALUE) return null;    // cost to infinity -> no path
			// With non-negative costs the target's distance is final once it is polled.
			if(node1 == target) break;
			for(app.graph.EdgeCursor ec = node1.edges(); ec.ok(); ec.next()) {
				app.graph.Edge edge = ec.edge();
				node2 = edge.opposite(node1);            // get adjacent node
				// Costs must be non-negative and small enough that the sum stays within int range.
				int pathlen = dist1 + edgeCost.getInt(edge); // new distance
				int dist2 = distances.getInt(node2);
				if(pathlen < dist2) {
					if(queue.contains(node2)) {
						queue.decreaseKey(node2, pathlen);        // update key
					} else {
						queue.insert(node2, pathlen);            // insert adjacent node
					}
					distances.putInt(node2, pathlen);              // set new distance
					predecessors.put(node2, edge);          // set predecessor edge
				}
			}
		}
		// If the queue runs empty first, the target still holds MAX_VALUE.
		int dist1 = distances.getInt(target);
		if(dist1 == Integer.MAX_VALUE)
			return null;  // target not reached -> no path

		app.graph.EdgeGroup eg = new app.graph.EdgeGroup();          // initialize node and set pointer
		if(target == source) return eg;    // the empty path
		// Walks predecessor edges back from the target, prepending each one, so the group runs
		// from source to target.
		app.graph.Edge e = (app.graph.Edge)predecessors.get(node1 = target);       // to predecessor edge
		eg.add(e);
		while(e.opposite(node1) != source) {
			node1 = e.opposite(node1);
			e = (app.graph.Edge)predecessors.get(node1);     // node lies on path then add
			eg.addFirst(e);                // predecessor to path
		}
		return eg;
	}
}
