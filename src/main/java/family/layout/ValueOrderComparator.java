package family.layout;

import java.util.Comparator;

import s.n.nu;

class ValueOrderComparator implements Comparator {
    private s.R.T primaryKey, secondaryKey;

    private final FamilyTreeLayout owner;

    ValueOrderComparator(FamilyTreeLayout owner, s.R.T primaryKey,
            s.R.T secondaryKey) {
        this.owner = owner;
        this.primaryKey = primaryKey;
        this.secondaryKey = secondaryKey;
    }

    public int compare(Object arg0, Object arg1) {
        int retVal;
        // Orders by primaryKey's int value and uses secondaryKey only when nu.n returns 0.
        retVal = nu.n(primaryKey.getInt(arg0),
                primaryKey.getInt(arg1));
        if (retVal != 0) {
            return retVal;
        }
        return nu.n(secondaryKey.getInt(arg0),
                secondaryKey.getInt(arg1));
    }
}
