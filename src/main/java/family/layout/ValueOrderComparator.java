/*
 * Compares two nodes by their integer in primaryKey and falls back to secondaryKey only when that
 * comparison gives 0; FamilyTreeLayout passes its countDescendants results first and the owner's
 * order map second.
 */
package family.layout;

import java.util.Comparator;

import app.util.MathUtil;

class ValueOrderComparator implements Comparator {
    private app.graph.NodeMap primaryKey, secondaryKey;

    private final FamilyTreeLayout owner;

    ValueOrderComparator(FamilyTreeLayout owner, app.graph.NodeMap primaryKey,
            app.graph.NodeMap secondaryKey) {
        this.owner = owner;
        this.primaryKey = primaryKey;
        this.secondaryKey = secondaryKey;
    }

    public int compare(Object arg0, Object arg1) {
        int retVal;
        retVal = MathUtil.n(primaryKey.getInt(arg0),
                primaryKey.getInt(arg1));
        if (retVal != 0) {
            return retVal;
        }
        return MathUtil.n(secondaryKey.getInt(arg0),
                secondaryKey.getInt(arg1));
    }
}
