/*
 * Layout stage that first runs an optional delegate over the graph and then runs a
 * GroupingLayouter, whose core layouter is what delegate2 exposes. The delegate2 and
 * group-settings accessors forward straight to that GroupingLayouter, so changes made through them
 * take effect on the next doLayout.
 */
package app.layout.core;

import app.layout.AbstractGraphLayout;
import app.layout.DelegatingLayoutStage;
import app.layout.Keys;
import layout.group.BoundsCalculator;
import layout.group.GroupingLayouter;

public class LayoutWrapper extends DelegatingLayoutStage {
    private Keys delegate2;
    private GroupingLayouter groupLayouter = new GroupingLayouter();

    public LayoutWrapper() {
        // The no-argument form uses a new NodeBoxes as the core layouter.
        this(new NodeBoxes());
    }

    public LayoutWrapper(Keys layoutAlgorithm) {
        setDelegate2(layoutAlgorithm);
    }

    public boolean canLayout(AbstractGraphLayout graph) {
        // A missing first delegate is allowed, but a null graph or a missing core layouter makes
        // canLayout false.
        return graph != null && (getDelegate() == null || getDelegate().canLayout(graph)) && getDelegate2() != null;
    }

    public void doLayout(AbstractGraphLayout graph) {
        Keys delegate = getDelegate();
        if (delegate != null) {
            delegate.doLayout(graph);
        }
        // The grouping pass always runs, after the delegate if there is one.
        this.groupLayouter.doLayout(graph);
    }

    public BoundsCalculator getGroupSettings() {
        return this.groupLayouter.getBoundsCalculator();
    }

    public void setGroupSettings(BoundsCalculator calculator) {
        this.groupLayouter.setBoundsCalculator(calculator);
    }

    public Keys getDelegate2() {
        return this.groupLayouter.getCoreLayouter();
    }

    public void setDelegate2(Keys layoutAlgorithm) {
        this.groupLayouter.setCoreLayouter(layoutAlgorithm);
    }
}
