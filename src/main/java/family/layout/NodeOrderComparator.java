package family.layout;

import java.util.Comparator;

import s.D.sp;
import app.graph.Node2;
import app.util.MathUtil;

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
        return MathUtil.n(layout.s_13((Node2) arg0),
                layout.s_13((Node2) arg1));
    }
}
