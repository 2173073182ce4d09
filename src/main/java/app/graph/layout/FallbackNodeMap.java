package app.graph.layout;

import app.graph.NodeMap;
import app.util.ForwardingMap;

/**
 * Node map that returns the stored old id of a key, or the key itself if no
 * old id is stored.
 */
class FallbackNodeMap extends ForwardingMap {
	
	private final Geometry outer;
	private final NodeMap oldNodeID;

	FallbackNodeMap(Geometry callback, NodeMap oldNodeID) {
		this.outer = callback;
		this.oldNodeID = oldNodeID;
	}
	
	public Object get(Object key) {
		// Keys without a stored old id map to themselves instead of returning null.
		Object idx = this.oldNodeID.get(key);
		return idx != null ? idx : key;
	}
}
