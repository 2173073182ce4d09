package app.layout;

import app.graph.Edge;
import app.graph.NodeMap;
import app.util.ForwardingMap;

/**
 * Edge twin of NodeProviderMapper: an edge of the mapper is translated to its model key, which is
 * returned itself without an original provider and otherwise looked up in it.
 */
class ItemFactory extends ForwardingMap {
	private final TraceMapper traceMapper;
	private final NodeMap originalProvider;

	ItemFactory(TraceMapper traceMapper, NodeMap originalProvider) {
		this.traceMapper = traceMapper;
		this.originalProvider = originalProvider;
	}

	/**
	 * Any key other than an edge with a known model key gives null.
	 */
	public Object get(Object key) {
		if (key instanceof Edge) {
			Object laneKey = TraceMapper.getLaneKeys(this.traceMapper).get(key);
			if (laneKey != null) {
				return this.originalProvider == null ? laneKey : this.originalProvider.get(laneKey);
			}
		}
		return null;
	}
}
