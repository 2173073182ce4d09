package app.layout;

import app.util.MathUtil;
import java.util.Comparator;

/**
 * Compares cells by keys
 */
class SortKeyComparator implements Comparator
{
	/**
	 * @see Comparator#compare(Object, Object)
	 */
	public int compare(Object o0, Object o1)
	{
		// Both arguments must be Cell instances, else a ClassCastException is thrown.
		Cell c0 = (Cell)o0;
		Cell c1 = (Cell)o1;
		return MathUtil.compare(c0.position,c1.position);
	}
}
