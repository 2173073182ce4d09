package app.layout;

import app.graph.NodeMap;
import app.util.ForwardingMap;

/** Tries to lookup node, if failed supplies the node itself
 */
class DefaultingLookup extends ForwardingMap {
	private final NodeMap nodeIdMap;
	private final PortLabelPlacer placer;
		
	DefaultingLookup( final PortLabelPlacer _plp,final NodeMap _na) {
		placer = _plp;
		nodeIdMap = _na;
	}
	
	/**
	 * A key without a mapping maps to itself, so a non-null key never yields null.
	 */
	public Object get( Object obj) {
		final Object spr = nodeIdMap.get(obj);
		return (spr==null)?obj:spr;
	}		
}
