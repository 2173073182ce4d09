/*
 * Wraps another layout stage so that it runs with every node hidden by groupHider restored and,
 * when originalGroupDP is set, with four grouping maps registered under the GroupingDataKeys keys.
 * doLayout snapshots the hidden nodes, unhides them, registers the maps and calls the delegate. It
 * then hides that same snapshot again and unregisters the maps.
 */
package family.layout;

import app.layout.AbstractGraphLayout;
import app.layout.DelegatingLayoutStage;
import app.layout.Keys;
import layout.group.GroupingDataKeys;
import app.graph.NodeCollection;
import app.graph.IntMap;
import app.util.GraphHider;

class IntermediateLayouter extends DelegatingLayoutStage {
    private final IntMap intermediateGroupMap;
    private final IntMap intermediateParentIDMap;
    private final IntMap intermediateNodeIDMap;
    private final IntMap intermediateInsetsMap;
    
    /**
     * originalGroupDP is only tested for null here; its values are never read.
     */
    private final app.graph.NodeMap originalGroupDP;
    private final GraphHider groupHider;
    private final GenealogyLayout outer;
    
    IntermediateLayouter(GenealogyLayout outer, Keys dataKeys, GraphHider groupHider,
            app.graph.NodeMap originalGroupDP, IntMap intermediateGroupMap,
            IntMap intermediateParentIDMap, IntMap intermediateNodeIDMap,
            IntMap intermediateInsetsMap) {
        super(dataKeys);
        this.outer = outer;
        this.groupHider = groupHider;
        this.originalGroupDP = originalGroupDP;
        this.intermediateGroupMap = intermediateGroupMap;
        this.intermediateParentIDMap = intermediateParentIDMap;
        this.intermediateNodeIDMap = intermediateNodeIDMap;
        this.intermediateInsetsMap = intermediateInsetsMap;
    }
    
    /**
     * Accepts any graph without consulting the delegate.
     */
    public boolean canLayout(AbstractGraphLayout curGraph) {return true;}
    
    public void doLayout(AbstractGraphLayout curGraph) {
        // The hidden nodes are copied before groupHider.unhideAll() so the same nodes can be hidden
        // again afterwards.
        NodeCollection nc1 = new NodeCollection(groupHider.nodes());
        groupHider.unhideAll();
        // The four maps are registered and removed afterwards only when originalGroupDP is
        // non-null.
        if(originalGroupDP != null) {
            curGraph.addDataProvider(GroupingDataKeys.GROUP_KEY, intermediateGroupMap);
            curGraph.addDataProvider(GroupingDataKeys.PARENT_ID_KEY, intermediateParentIDMap);
            curGraph.addDataProvider(GroupingDataKeys.NODE_ID_KEY, intermediateNodeIDMap);
            curGraph.addDataProvider(GroupingDataKeys.NODE_INSETS, intermediateInsetsMap);
        }
        // The delegate runs with the hidden nodes back and, when set, with the four maps registered.
        doLayoutDelegate(curGraph);
        // Only the nodes hidden before the call are hidden again.
        groupHider.hide(nc1);
        if(originalGroupDP != null) {
            curGraph.removeDataProvider(GroupingDataKeys.GROUP_KEY);
            curGraph.removeDataProvider(GroupingDataKeys.PARENT_ID_KEY);
            curGraph.removeDataProvider(GroupingDataKeys.NODE_ID_KEY);
            curGraph.removeDataProvider(GroupingDataKeys.NODE_INSETS);
        }
    }
}
