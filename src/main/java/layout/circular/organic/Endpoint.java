package layout.circular.organic;

import app.graph.Node2;

/**
 * One end of an {@link EdgePair}: a node. Endpoints of one node are equal and hash alike.
 */
class Endpoint {
	private final Node2 node;

	Endpoint(Node2 node) {
		this.node = node;
	}

	static Node2 nodeOf(Endpoint endpoint) {
		return endpoint.node;
	}

	public boolean equals(Object obj) {
		return obj instanceof Endpoint && ((Endpoint) obj).node == node;
	}

	public int hashCode() {
		return System.identityHashCode(node);
	}
}
