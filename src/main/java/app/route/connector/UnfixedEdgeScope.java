package app.route.connector;

import app.util.ForwardingMap;
import java.util.HashSet;

/** Maps every key that is not contained in the given set of
* fixed edges to true, and the contained ones to false.
*/
class UnfixedEdgeScope extends ForwardingMap {
	private final HashSet fixedEdges;

	UnfixedEdgeScope (HashSet fixedEdges) {
		this.fixedEdges = fixedEdges;
	}

	/**
	 * An empty set maps every key to true; a null set throws on the first query.
	 */
	public boolean getBool (Object key) {
		return !fixedEdges.contains(key);
	}

}
