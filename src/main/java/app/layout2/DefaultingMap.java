/*
 * Wraps a NodeMap so that get returns a fixed default whenever the delegate is null or yields null
 * for the key.
 */
package app.layout2;

import app.graph.NodeMap;
import app.util.ForwardingMap;

final class DefaultingMap extends ForwardingMap {

    private final NodeMap delegate;
    private final Object defaultValue;

    public DefaultingMap(final NodeMap delegate, final Object defaultValue) {
        this.delegate = delegate;
        this.defaultValue = defaultValue;
    }

    public Object get( Object v ) {
        Object ret = delegate == null? null : delegate.get(v);
        return (ret == null) ? defaultValue : ret;
    }

}
