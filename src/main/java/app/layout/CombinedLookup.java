/*
 * Answers source-group lookups during the core layout, mapping segment edges created by the bend
 * converter to the value their original edge has.
 */
package app.layout;

import app.util.ForwardingMap;
import app.graph.Edge;

class CombinedLookup extends ForwardingMap {
	private final BendConverter bendConverter;
	
	CombinedLookup(final BendConverter _bc) {
		bendConverter = _bc; 
	}
		
	public Object get( Object edge) {
		final Object owner = BendConverter.getEdgeOwners(bendConverter).get(edge);
		if (owner==null) {
			return BendConverter.getPortDP(bendConverter).get(edge);
		}
		final Edge orgE = (Edge) edge;
		// Only a segment whose source is not a bend node gets the group; segments leaving bend
		// nodes get null.
		if (BendConverter.checkSource(bendConverter,orgE,BendConverter.getEdgeOwners(bendConverter))) {
			return BendConverter.getPortDP(bendConverter).get(owner);
		}
		return null;
	}		
}
