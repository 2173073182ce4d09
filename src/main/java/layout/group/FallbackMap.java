/*
 * Looks up a key in the wrapped edge map and, if that gives null, in the router's saved target map
 * when the router has one; otherwise it returns null.
 */
package layout.group;

import app.graph.EdgeMap;
import app.util.ForwardingMap;

class FallbackMap extends ForwardingMap {
	private final EdgeMap targetIds;
	private final GroupedEdgeRouter router;

	FallbackMap(GroupedEdgeRouter router, EdgeMap targetIds) {
		this.router = router;
		this.targetIds = targetIds;
	}

	public Object get(Object key) {
		Object ret = this.targetIds.get(key);

		if (ret == null) {
			ret = (GroupedEdgeRouter.getSavedTargetMap(this.router) !=
					null) ? GroupedEdgeRouter.getSavedTargetMap(this.router)
					.get(key) : null;
		}

		return ret;
	}
}
