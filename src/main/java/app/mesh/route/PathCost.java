/*
 * Returns the network's cost for edge keys, and 1 for any other key.
 */
package app.mesh.route;

class PathCost extends app.util.ForwardingMap {

	private final Network network;

	PathCost(Network n) {
		this.network = n;
	}

	public int getInt(Object edge) {
		if(edge instanceof app.graph.Edge)
			return network.costs.edgeCost((app.graph.Edge)edge);
		else
			return 1;
	}
}
