package app.layout;

import app.util.ForwardingMap;

/**
 * Answers for the saved bends provider while bend nodes stand in for bends: a partition edge gets
 * the value of the edge it was made from, any other key its own value.
 */
class BendsLookup extends ForwardingMap {
	private final BendConverter bendConverter;

	BendsLookup(BendConverter bendConverter) {
		this.bendConverter = bendConverter;
	}

	public Object get(Object key) {
		Object owner = BendConverter.getEdgeOwners(this.bendConverter).get(key);
		return BendConverter.getBendDP(this.bendConverter).get(owner == null ? key : owner);
	}

	public boolean getBool(Object key) {
		Object owner = BendConverter.getEdgeOwners(this.bendConverter).get(key);
		return BendConverter.getBendDP(this.bendConverter).getBool(owner == null ? key : owner);
	}
}
