package app.layout2;

import java.util.Comparator;
import app.graph.Node2;
import app.util.MathUtil;

/**
 * Orders nodes by the IndexHolder.indexes entry at each node's index().
 */
class IndexComparator implements Comparator {
    private final IndexHolder owner;

    IndexComparator(IndexHolder owner) {
        this.owner = owner;
    }

	/**
	 * The array is read on every call, so the order follows its current contents.
	 */
	public int compare( Object obj1, Object obj2 ) {
		return MathUtil.compare( IndexHolder.indexes(owner)[((Node2) obj1).index()],
                                IndexHolder.indexes(owner)[((Node2) obj2).index()] );
	}

}
