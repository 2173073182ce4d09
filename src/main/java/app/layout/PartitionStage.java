/*
 * Stage that splits nodes into partitions through a PartitionStrategy and marks each edge whose
 * ends lie in different partitions. The delegate then lays out the graph with those edges hidden.
 * Afterwards the optional port-placement callback and the port router run in that order, both
 * given the partition map and the edge marks, and the two temporary maps are then disposed.
 */
package app.layout;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.EdgeMap;
import app.graph.IntMap;
import app.util.GraphHider;

public class PartitionStage extends DelegatingLayoutStage {
	PartitionStrategy partitionFinder;
	PortPlacementCallback afterStage;
	PortRouter finalStage;

	public boolean canLayout(AbstractGraphLayout layout) {
		return this.canLayoutDelegate(layout);
	}

	public void doLayout(AbstractGraphLayout layout) {
		// A partition finder must be set before doLayout; without one, the stage throws
		// IllegalStateException before it creates any map.
		if(this.partitionFinder == null) {
			throw new IllegalStateException("PartitionFinder must not be null");
		} else {
			IntMap part = layout.createNodeMap();
			this.partitionFinder.assign(layout, part);
			EdgeMap edgeToRouteMap = layout.createEdgeMap();
			EdgeCursor ec = layout.edges();

			while(ec.ok()) {
				Edge e = ec.edge();
				// True marks an edge between partitions: ends in partitions 1 and 2 set the mark,
				// and ends both in 3 do not.
				edgeToRouteMap.setBool(e, part.getInt(e.source()) != part.getInt(e.target()));
				ec.next();
				if(AbstractGraphLayout.guard != 0) {
					break;
				}
			}

			Keys delegate = this.getDelegate();
			if(delegate != null) {
				GraphHider hider = new GraphHider(layout);
				// hide the edges that cross partitions while the delegate runs
				hider.hideEdges(new EdgeGroup(layout.edges(), edgeToRouteMap));
				delegate.doLayout(layout);
				// Hidden edges are restored before the later stages run, so those stages see the
				// full graph.
				hider.unhideAll();
			}

			if(this.afterStage != null) {
				this.afterStage.placePorts(layout, part, edgeToRouteMap);
			}

			if(this.finalStage != null) {
				this.finalStage.route(layout, part, edgeToRouteMap);
			}

			// Both maps were created on the layout and are handed back only after every stage has
			// read them.
			layout.disposeEdgeMap(edgeToRouteMap);
			layout.disposeNodeMap(part);
		}
	}

	public PartitionStrategy getPartitionFinder() {
		return this.partitionFinder;
	}

	public void setPartitionFinder(PartitionStrategy pf) {
		this.partitionFinder = pf;
	}

	public PortPlacementCallback getAfterStage() {
		return this.afterStage;
	}

	public void setAfterStage(PortPlacementCallback afterStage) {
		this.afterStage = afterStage;
	}

	public PortRouter getFinalStage() {
		return this.finalStage;
	}

	public void setFinalStage(PortRouter finalStage) {
		this.finalStage = finalStage;
	}
}
