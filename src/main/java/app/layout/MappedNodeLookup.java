/*
 * Forwards lookups to a node map and passes any Bounds result through the resolver; other values,
 * null included, come back unchanged.
 */
package app.layout;

import app.graph.NodeMap;
import app.geom.Bounds;
import app.util.ForwardingMap;

class MappedNodeLookup extends ForwardingMap  {
	NodeMap map;
	private final ItemResolver resolver;
		
	MappedNodeLookup(final ItemResolver _ir, final NodeMap _map) {
		resolver = _ir;
		map = _map;
	}
		
	public Object get(  Object key) {
		Object r = map.get(key);
		if (r instanceof Bounds) {
			r = resolver.resolve((Bounds)r);
		}
		return r;
	}
}
