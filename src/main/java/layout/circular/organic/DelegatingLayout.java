package layout.circular.organic;

import app.graph.EdgeGroup;
import app.graph.EdgeMap;
import app.layout.AbstractGraphLayout;
import app.layout.Keys;
import app.util.GraphHider;

/**
 * Runs the core of a {@link GroupedLayout}. While the grouped layout is active, the edges it
 * added, flagged in the edge map, are hidden from the core.
 */
class DelegatingLayout implements Keys {
	private final GroupedLayout owner;
	private final EdgeMap added;
	private final Keys core;

	DelegatingLayout(GroupedLayout owner, EdgeMap added, Keys core) {
		this.owner = owner;
		this.added = added;
		this.core = core;
	}

	public boolean canLayout(AbstractGraphLayout graph) {
		return core == null || core.canLayout(graph);
	}

	public void doLayout(AbstractGraphLayout graph) {
		if (core == null) {
			return;
		}
		if (!GroupedLayout.activeOf(owner)) {
			core.doLayout(graph);
			return;
		}
		GraphHider hider = new GraphHider(graph);
		hider.hideEdges(new EdgeGroup(graph.edges(), added));
		core.doLayout(graph);
		hider.unhideAll();
	}
}
