package family.layout;

import s.D.nv;
import s.D.se;
import s.D.sp;
import app.graph.NodeCursor;
import app.graph.EdgeCursor;
import app.graph.Edge;
import app.graph.Node2;
import app.util.Maps;
import s.r.q;

class PositionCaptureLayouter extends nv {
    private app.graph.EdgeMap positions;

    private final T outer;

    PositionCaptureLayouter(T outer, se dataKeys) {
        super(dataKeys);
        this.outer = outer;
        positions = Maps.n_9();
    }

    public boolean canLayout(sp currentGraph) { return true; }

    public q getPosition(Edge e) {
        return (q) positions.get(e);
    }

    public void doLayout(sp currentGraph) {
        // The layouter from n() runs first, so the stored values are the ones it produced.
        n().doLayout(currentGraph);
        // Entries are only added, never cleared, so when T.n(outer) is false getPosition still
        // returns values from earlier calls.
        if(T.n(outer)) {
            for(NodeCursor nc = currentGraph.n_18(); nc.n_7(); nc.X()) {
                Node2 n = nc.n_9();
                for(EdgeCursor ec = n.s_6(); ec.n_7(); ec.X()) {
                    Edge e = ec.n_6();
                    positions.n(e, currentGraph.n_37(e));
                }
            }
        }
    }
}
