package app.layout;

import java.util.Comparator;

import app.util.MathUtil;

/**
 * Orders sweep events by their x; at equal x the begin of a node comes before anything else and
 * the end of a node after anything else, so nodes that touch count as overlapping.
 */
class EventComparator implements Comparator {
	public int compare(Object first, Object second) {
		CostFunction a = (CostFunction) first;
		CostFunction b = (CostFunction) second;
		int byX = MathUtil.compare(a.weight, b.weight);
		return byX != 0 ? byX : MathUtil.compare(rankOf(a), rankOf(b));
	}

	private static int rankOf(CostFunction event) {
		if (event instanceof NodeEvent) {
			return ((NodeEvent) event).begin ? 0 : 2;
		}
		return 1;
	}
}
