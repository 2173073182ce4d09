/*
 * Orders SideKey objects by value, largest first. The SyntheticMarker constructor ignores its
 * argument.
 */
package layout.hierarchic.sameLayer;

import app.util.MathUtil;

import java.util.Comparator;

class SideComparator implements Comparator {

    private SideComparator() {
    }

    public int compare(Object first, Object second) {
        SideKey key1 = (SideKey) first;
        SideKey key2 = (SideKey) second;
        return MathUtil.compare(key2.value, key1.value);
    }

    SideComparator(SyntheticMarker marker) {
        this();
    }
}
