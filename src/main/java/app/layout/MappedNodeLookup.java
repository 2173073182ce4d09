package app.layout;

import app.graph.NodeMap;
import app.geometry.Size;
import app.util.ForwardingMap;

class MappedNodeLookup extends ForwardingMap  {
	NodeMap map;
	private final ItemResolver resolver;
		
	MappedNodeLookup(final ItemResolver _ir, final NodeMap _map) {
		resolver = _ir;
		map = _map;
	}
		
	/**
	 * Only Size values pass through the resolver. All other values, including null, come back
	 * unchanged.
	 */
	public Object get(  Object key) {
		Object r = map.get(key);
		if (r instanceof Size) {
			r = resolver.resolve((Size)r);
		}
		return r;
	}
}
