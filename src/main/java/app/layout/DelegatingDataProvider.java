/*
 * Map view that looks a key up in a node map, wraps the value as a geometry item and returns what
 * the resolver makes of that item.
 */
package app.layout;

import app.geom.GeometryItem;
import app.graph.NodeMap;
import app.util.ForwardingMap;

class DelegatingDataProvider extends ForwardingMap {
	NodeMap delegate;
	private final ItemResolver itemResolver;

	DelegatingDataProvider(ItemResolver resolver, NodeMap delegate) {
		this.itemResolver = resolver;
		this.delegate = delegate;
	}

	public Object get(Object key) {
		final GeometryItem item = GeometryItem.from(this.delegate.get(key));
		// When GeometryItem.from yields null, the resolver is not called and null is returned.
		if(item != null) {
			return this.itemResolver.resolve(item);
		}
		return item;
	}
}
