/*
 * Pairs two Endpoint values for an EdgeGraph; equals compares their nodes by identity in either
 * order.
 */
package layout.circular.organic;

class EdgePair {
	
	Endpoint first;
	Endpoint second;
	private final EdgeGraph owner;
	
	public EdgePair(EdgeGraph den, Endpoint e1, Endpoint e2) {
		owner = den;
		first = e1;
		second = e2;
	}

	public boolean equals(Object obj) {
		if (obj instanceof EdgePair) {
			EdgePair ep = (EdgePair) obj;
			return Endpoint.nodeOf(first) == Endpoint.nodeOf(ep.first) && Endpoint.nodeOf(second) == Endpoint.nodeOf(ep.second) ||
					Endpoint.nodeOf(first) == Endpoint.nodeOf(ep.second) && Endpoint.nodeOf(second) == Endpoint.nodeOf(ep.first);
		}
		return false;
	}

	public int hashCode() {
		// XOR ignores order, so a swapped pair hashes the same.
		return first.hashCode() ^ second.hashCode();
	}
}
