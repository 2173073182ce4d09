package family.layout;

import app.layout.AbstractGraphLayout;
import app.layout.DelegatingLayoutStage;
import app.layout.Keys;
import app.graph.NodeCursor;
import app.graph.EdgeCursor;
import app.graph.Edge;
import app.graph.Node2;
import app.util.Maps;
import app.geom.Point2D2;

class PositionCaptureLayouter extends DelegatingLayoutStage {
    private app.graph.EdgeMap positions;

    private final GenealogyLayout outer;

    PositionCaptureLayouter(GenealogyLayout outer, Keys dataKeys) {
        super(dataKeys);
        this.outer = outer;
        positions = Maps.createEdgeMap();
    }

    public boolean canLayout(AbstractGraphLayout currentGraph) { return true; }

    public Point2D2 getPosition(Edge e) {
        return (Point2D2) positions.get(e);
    }

    public void doLayout(AbstractGraphLayout currentGraph) {
        // The delegate runs first, so the stored values are the ones it produced.
        getDelegate().doLayout(currentGraph);
        // Entries are only added, never cleared, so when the owner is not enabled getPosition still
        // returns values from earlier calls.
        if(GenealogyLayout.isEnabled(outer)) {
            for(NodeCursor nc = currentGraph.nodes(); nc.ok(); nc.next()) {
                Node2 n = nc.node();
                for(EdgeCursor ec = n.inEdges(); ec.ok(); ec.next()) {
                    Edge e = ec.edge();
                    positions.set(e, currentGraph.getAbsoluteSourcePoint(e));
                }
            }
        }
    }
}
