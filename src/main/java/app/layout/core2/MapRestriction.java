package app.layout.core2;

import java.util.Iterator;
import java.util.List;

import app.graph.IntMap;

/**
 * Restricts every body by the {@link ShapeRestriction}s its graph node maps to (a list, or no
 * entry for none).
 */
public class MapRestriction implements CageShape {
	private final IntMap restrictions;

	public MapRestriction(IntMap restrictions) {
		this.restrictions = restrictions;
	}

	public void apply(LayoutContext2 context, Frame frame) {
		double progress = context.getIteration() / (double) Math.max(1, context.getRestrictions().getSettings().getMaxIterations() - 1);
		for (Iterator it = frame.getBodies().iterator(); it.hasNext();) {
			Node2 body = (Node2) it.next();
			List list = (List) restrictions.get(body.getGraphNode());
			if (list == null || body.isFixed() || body.isPinned()) {
				continue;
			}
			for (Iterator r = list.iterator(); r.hasNext();) {
				((ShapeRestriction) r.next()).restrict(body, progress);
			}
		}
	}
}
