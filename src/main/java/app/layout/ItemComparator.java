/*
 * Orders SortItems by one coordinate each: a root by its low value, any other item by its high
 * value. On equal coordinates roots come first, since roots map to 0 and others to 1 in the
 * tie-break.
 */
package app.layout;

import java.util.Comparator;

import app.util.MathUtil;

class ItemComparator implements Comparator {
    ItemComparator() {
    }

    public int compare( Object a, Object b ) {
        SortItem ca = (SortItem) a;
        SortItem cb = (SortItem) b;
        int byY = MathUtil.compare( SortItem.isRoot( ca ) ? ca.getLowValue() : ca.getHighValue(), SortItem.isRoot( cb ) ? cb.getLowValue() : cb.getHighValue() );
        return byY == 0 ? MathUtil.compare( SortItem.isRoot( ca ) ? 0 : 1, SortItem.isRoot( cb ) ? 0 : 1 ) : byY;
    }
}
