/*
 * doLayout builds the partition edges, flags them in a new edge map, then replaces delegate4's
 * delegate with a DelegatingLayout made from this stage, that map and this stage's own delegate,
 * runs delegate4, removes the added edges and puts delegate4's earlier delegate back.
 */
package layout.circular.organic;

import app.layout.AbstractGraphLayout;
import app.layout.DelegatingLayoutStage;
import app.layout.LayoutStage;
import java.util.HashMap;
import app.graph.Edge;
import app.graph.EdgeGroup;
import app.graph.EdgeCursor;
import app.graph.EdgeMap;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.Keys;

/**
 * Adds temporary edges between nodes sharing a PARTITION_KEY value so that delegate4 sees group
 * members as connected. It removes those edges afterwards.
 */
class GroupedLayout extends DelegatingLayoutStage {
	
	LayoutStage delegate4;
	/**
	 * Only read through isActive and activeOf; doLayout does not consult it.
	 */
	private boolean active;
	
	public GroupedLayout(LayoutStage delegate) {
		active = false;
		delegate4 = delegate;
	} 
	
	boolean isActive() {
		return active;
	}
	
	void setActive(boolean active) {
		this.active = active;
	}

	public boolean canLayout(AbstractGraphLayout graphLayout) {
		return true;
	} 

	public void doLayout(AbstractGraphLayout layout) {
		boolean z = Flags.ENABLED;
		EdgeMap edgeMap = layout.createEdgeMap();
		EdgeGroup groupEdges = new EdgeGroup();
		NodeMap groupMap = layout.getNodeMap(CycleLayouter.PARTITION_KEY);
		// Without a PARTITION_KEY map no edges are added, but delegate4 still runs.
		if (groupMap != null) {
			HashMap map = new HashMap();
			NodeCursor cursor = layout.getNodeCursor();
			do {
				if (!cursor.ok()) { break; }
				Node2 node = cursor.current();
				Object object = groupMap.get(node);
				if (object != null) {
					// Link each further member of a group to the first one seen.
					if (map.containsKey(object)) {
						Node2 node2 = (Node2) map.get(object);
						// Skipped when edgeTo already finds an edge, so no duplicate link is made;
						// e.g. A, B, C of one group, in cursor order, give B-A and C-A.
						if (node.edgeTo(node2) == null) {
							Edge edge = layout.createEdge(node, node2);
							edgeMap.setFlag(edge, true);
							groupEdges.add(edge);
							if (z) {
								map.put(object, node);
							}
						} 
					} else {
						map.put(object, node);
					} 
				} 
				cursor.next();
								
				if (z) break;
			} while(true);
		} 
		// Both delegates are saved first: old feeds the wrapper, and previous is restored on
		// delegate4 at the end.
		Keys old = getDelegate();
		Keys previous = delegate4.getDelegate();
		DelegatingLayout del = new DelegatingLayout(this, edgeMap, old);
		delegate4.setDelegate(del);
		delegate4.doLayout(layout);
		EdgeCursor edgeCursor = groupEdges.cursor();
		do {
			if (!edgeCursor.ok()) { break; }
			// Removal happens after delegate4 finishes, so its layout saw the added edges.
			layout.removeEdge(edgeCursor.current());
			edgeCursor.next();
						
			if (z) return;
		} while(true);
		layout.disposeEdgeMap(edgeMap);
		delegate4.setDelegate(previous);
	}

	static boolean activeOf(GroupedLayout layout) {
		return layout.active;
	}
}
