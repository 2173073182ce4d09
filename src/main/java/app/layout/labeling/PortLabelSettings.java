package app.layout.labeling;

import app.graph.layout.CompositeLayouter;
import app.layout.AbstractGraphLayout;

/**
 * The options of the orthogonal edge router {@link CompositeLayouter}, set as its primary
 * layouter: the key of the edge selection, the preferred side of edge ends without a port
 * constraint, and where the middle segment of a three-segment route lies between the two nodes.
 * Run on its own, it routes the graph's edges with these options.
 */
public class PortLabelSettings implements LabelKeySetter {
    private Object key;
    private byte side;
    private double spacingRatio = 0.5;

    /**
     * The key of the data provider that marks the edges to route, or null for the router's own
     * key.
     */
    public Object getKey() {
        return this.key;
    }

    public void setKey(Object key) {
        this.key = key;
    }

    /**
     * The side through which ends without a port constraint preferably leave their node: 1 top
     * and 2 bottom try vertical first segments first, 4 right, 8 left and 0 horizontal ones.
     */
    public byte getSide() {
        return this.side;
    }

    public void setSide(byte side) {
        this.side = side;
    }

    /**
     * Where the middle segment of a three-segment route lies in the gap between the two nodes: 0
     * at the source node, 1 at the target node. The default is 0.5, the middle of the gap.
     */
    public double getSpacingRatio() {
        return this.spacingRatio;
    }

    public void setSpacingRatio(double spacingRatio) {
        this.spacingRatio = spacingRatio;
    }

    public boolean canLayout(AbstractGraphLayout graph) {
        return true;
    }

    /**
     * Routes the edges with a router that uses these settings.
     */
    public void doLayout(AbstractGraphLayout graph) {
        CompositeLayouter router = new CompositeLayouter();
        router.setPrimary(this);
        router.doLayout(graph);
    }
}
