package app.layout;

import app.graph.Edge;
import app.util.ForwardingMap;

/**
 * Target twin of CombinedLookup: ordinary edges are answered by the saved target group provider;
 * a partition edge gets its owner's value only when checkTarget passes, and otherwise null.
 */
class TargetGroupLookup extends ForwardingMap {
	private final BendConverter bendConverter;

	TargetGroupLookup(BendConverter bendConverter) {
		this.bendConverter = bendConverter;
	}

	public Object get(Object edge) {
		Object owner = BendConverter.getEdgeOwners(this.bendConverter).get(edge);
		if (owner == null) {
			return BendConverter.getEdgeDP(this.bendConverter).get(edge);
		}
		if (BendConverter.checkTarget(this.bendConverter, (Edge) edge, BendConverter.getEdgeOwners(this.bendConverter))) {
			return BendConverter.getEdgeDP(this.bendConverter).get(owner);
		}
		return null;
	}
}
