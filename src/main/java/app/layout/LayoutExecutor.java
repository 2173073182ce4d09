/*
 * Places ports by running a Layouter, set to mode 5, over the graph. During the run, an EdgeGroup
 * built from the graph's edges and the target port map is registered with a LayoutScope, which is
 * released after doLayout returns. The sourcePorts argument is not read.
 */
package app.layout;

import app.graph.EdgeGroup;
import app.graph.NodeMap;
import app.util.LayoutScope;

public class LayoutExecutor implements PortPlacementCallback {
    Layouter layouter;

    public LayoutExecutor() {
        this.layouter = new Layouter();
        this.layouter.setMode( (byte) 5 );
    }

    public void placePorts( AbstractGraphLayout graph, NodeMap sourcePorts, NodeMap targetPorts ) {
        LayoutScope scope = new LayoutScope( graph );
        scope.register( new EdgeGroup( graph.getEdgeCursor(), targetPorts ) );
        this.layouter.doLayout( graph );
        scope.release();
    }

    public Layouter getLayouter() {
        return this.layouter;
    }

    public void setLayouter( Layouter layouter ) {
        this.layouter = layouter;
    }
}
