/*
 * Layout stage that runs its delegate layout first and then, unless Guide.isHandled reports the
 * graph as handled, runs a new GroupingLayouter on the same graph. Instances come from the package
 * constructor, which ignores its CurveHelper argument.
 */
package app.layout.curve;

import app.layout.AbstractGraphLayout;
import app.layout.DelegatingLayoutStage;
import layout.group.Guide;
import layout.group.GroupingLayouter;

final class CurvedEdgeLayout extends DelegatingLayoutStage {
    private CurvedEdgeLayout() {
        super();
    }

    public boolean canLayout(AbstractGraphLayout layoutGraph) {
        return super.canLayoutDelegate(layoutGraph);
    }

    public void doLayout(AbstractGraphLayout layoutGraph) {
        super.doLayoutDelegate(layoutGraph);

        if (!Guide.isHandled(layoutGraph)) {
            final GroupingLayouter driver = new GroupingLayouter();
            driver.doLayout(layoutGraph);
        }
    }

    // Lets other classes of this package create an instance.
    CurvedEdgeLayout(CurveHelper curveHelper) {
        this();
    }
}
