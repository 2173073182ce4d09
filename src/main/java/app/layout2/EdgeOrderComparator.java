/*
 * Orders edges by the entry that IndexHolder.indexes(owner) holds at each edge's target node
 * index; equal entries compare as 0.
 */
package app.layout2;

import java.util.Comparator;
import app.graph.Edge;
import app.util.MathUtil;

class EdgeOrderComparator implements Comparator {
    private final IndexHolder owner;

    EdgeOrderComparator(IndexHolder owner) {
        this.owner = owner;
    }

	public int compare( Object obj1, Object obj2 ) {
		return MathUtil.compare( (int) IndexHolder.indexes(owner)[((Edge) obj1).getTarget().index()],
                                 (int) IndexHolder.indexes(owner)[((Edge) obj2).getTarget().index()] );
	}

}
