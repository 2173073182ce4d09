package family.layout;

import s.D.nv;
import s.D.se;
import s.D.sp;
import s.R.B;
import s.R.c;
import s.R.k;
import s.R.m;
import s.n.nP;
import s.r.q;

class PositionCaptureLayouter extends nv {
    private s.R.A positions;

    private final T outer;

    PositionCaptureLayouter(T outer, se dataKeys) {
        super(dataKeys);
        this.outer = outer;
        positions = nP.n_9();
    }

    public boolean canLayout(sp currentGraph) { return true; }

    public q getPosition(k e) {
        return (q) positions.get(e);
    }

    public void doLayout(sp currentGraph) {
        // The layouter from n() runs first, so the stored values are the ones it produced.
        n().doLayout(currentGraph);
        // Entries are only added, never cleared, so when T.n(outer) is false getPosition still
        // returns values from earlier calls.
        if(T.n(outer)) {
            for(B nc = currentGraph.n_18(); nc.n_7(); nc.X()) {
                m n = nc.n_9();
                for(c ec = n.s_6(); ec.n_7(); ec.X()) {
                    k e = ec.n_6();
                    positions.n(e, currentGraph.n_37(e));
                }
            }
        }
    }
}
