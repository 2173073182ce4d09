/*
 * Runs a delegate layout and then, if the mode, the scope map and the time left allow, moves nodes
 * that overlap. It wraps every node in a MarginNodeBounds whose fixed flag comes from the
 * SCOPE_KEY map, sweeps them for intersecting pairs and collects the hits in an IntMap. If there
 * are any hits, that map becomes the affected-node set of a grid Config layout. This runs inside a
 * GraphStateGuard begin/end pair, with the group provider detached for the duration. The time
 * budget is the limit minus the time elapsed since startTime.
 */
package app.layout.core;

import app.geom.OverlapSweep;
import app.graph.IntMap;
import app.graph.ItemList;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.DelegatingLayoutStage;
import app.layout.Keys;
import app.layout.grid.Config;
import layout.group.GroupingDataKeys;
import app.util.GraphStateGuard;
import app.util.Maps;

class OverlapRemovalStage extends DelegatingLayoutStage {
    private double spacing;
    private long timeLimit;
    private long startTime;
    private byte mode;
    /**
     * Key for the node map of scoped nodes; without it, doLayout only runs the delegate.
     */
    public static final Object SCOPE_KEY = "EnforceOverlapRemovalStage.SCOPE_DPKEY";

    private OverlapRemovalStage(Keys layoutAlgorithm) {
        super(layoutAlgorithm);
    }

    /**
     * Sets all four parameters at once; startTime is on the System.currentTimeMillis scale,
     * because doLayout subtracts it from the current time.
     */
    static OverlapRemovalStage create(Keys layout, double spacing, long timeLimit, byte mode, long startTime) {
        OverlapRemovalStage stage = new OverlapRemovalStage(layout);
        stage.setSpacing(spacing);
        stage.setTimeLimit(timeLimit);
        stage.setMode(mode);
        stage.setStartTime(startTime);
        return stage;
    }

    public double getSpacing() {
        return spacing;
    }

    public void setSpacing(double spacing) {
        this.spacing = spacing;
    }

    public long getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(long timeLimit) {
        this.timeLimit = timeLimit;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    @Override
    public boolean canLayout(AbstractGraphLayout graph) {
        return canLayoutDelegate(graph);
    }

    // Marks every scoped node whose bounds intersect another node's bounds; returns whether any was marked.
    private boolean resolveOverlaps(AbstractGraphLayout graph, IntMap intMap) {
        boolean doLayout = LayoutFacade.bypass;
        // This map is never null here, because doLayout returns early when SCOPE_KEY has no
        // provider.
        NodeMap nodeMap = graph.getDataProvider(SCOPE_KEY);
        ItemList list = new ItemList();
        NodeCursor nodeCursor = graph.nodes();
        while (nodeCursor.valid()) {
            Node2 node = nodeCursor.node();
            // The scope flag is used as the fixed flag, so ChangedNodeCollector marks only scoped
            // nodes that intersect some other node, scoped or not.
            list.add(new MarginNodeBounds(this, node, graph, nodeMap.getBool(node)));
            nodeCursor.next();
            if (doLayout) {
                break;
            }
        }
        ChangedNodeCollector changedNodeCollector = new ChangedNodeCollector(intMap);
        OverlapSweep.findOverlaps(list, changedNodeCollector);
        return changedNodeCollector.hasChanges();
    }

    @Override
    public void doLayout(AbstractGraphLayout graph) {
        doLayoutDelegate(graph);
        // Measured after the delegate finishes, so the delegate's running time counts against the
        // budget: a limit of 1000 ms with the delegate done 700 ms after startTime leaves 300 ms.
        long remainingTime = this.timeLimit - (System.currentTimeMillis() - this.startTime);
        // Mode 0 turns the extra pass off, and so does an exhausted budget.
        if (this.mode == 0 || graph.getDataProvider(SCOPE_KEY) == null || remainingTime <= 0) {
            return;
        }
        IntMap nodesToMove = Maps.createIntMap();
        if (!resolveOverlaps(graph, nodesToMove)) {
            return;
        }
        GraphStateGuard guard = new GraphStateGuard(graph);
        guard.begin();
        graph.addDataProvider(Config.AFFECTED_NODES_KEY, nodesToMove);
        // The group provider is detached so that Config does not see it, then reattached
        // afterwards as the same object.
        NodeMap nodeMap = graph.getDataProvider(GroupingDataKeys.GROUP_KEY);
        if (nodeMap != null) {
            graph.removeDataProvider(GroupingDataKeys.GROUP_KEY);
        }
        Config config = new Config();
        // Config gets only the time that is left, so this pass is bounded by what remains of the
        // budget.
        config.setMaximumDuration(remainingTime);
        config.setScope((byte) 3);
        // Spacing is rounded up to a whole distance, so 2.1 becomes 3.
        config.setMinimalNodeDistance((int) Math.ceil(getSpacing()));
        config.setGroupPolicy((byte) 0);
        config.setOverlapPolicy((byte) 1);
        config.setCompactionEnabled(false);
        config.doLayout(graph);
        if (nodeMap != null) {
            graph.addDataProvider(GroupingDataKeys.GROUP_KEY, nodeMap);
        }
        // Providers are removed or restored in reverse order of setup before the guard closes.
        graph.removeDataProvider(Config.AFFECTED_NODES_KEY);
        guard.end();
    }

    /**
     * Static read of the spacing field; it returns the same value as getSpacing.
     */
    static double spacingOf(OverlapRemovalStage stage) {
        return stage.spacing;
    }
}
