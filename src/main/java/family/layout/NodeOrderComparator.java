package family.layout;

import java.util.Comparator;

import s.D.sp;
import s.R.m;
import s.n.nu;

class NodeOrderComparator implements Comparator {
    private sp layout;

    private final FamilyTreeLayout owner;

    NodeOrderComparator(FamilyTreeLayout owner, sp layout)
    {
        this.owner = owner;
        this.layout = layout;
    }

    public int compare(Object arg0, Object arg1) {
        // Orders nodes by the int that layout.s_13 returns; owner is never read.
        return nu.n(layout.s_13((m) arg0),
                layout.s_13((m) arg1));
    }
}
