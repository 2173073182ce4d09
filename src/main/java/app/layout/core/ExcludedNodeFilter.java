/*
 * Boolean node view built from the layout's fixed-node and scope-node data providers. A node reads
 * true if LayoutFacade finds it fixed in the graph or fixed in the map, or if a scope map exists
 * and marks it false.
 */
package app.layout.core;

import app.graph.Node2;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.util.ForwardingMap;

class ExcludedNodeFilter extends ForwardingMap {
    private NodeMap fixedNodes;
    private NodeMap excludedNodes;
    private AbstractGraphLayout layoutData;
    private final LayoutFacade this$0;

    ExcludedNodeFilter(LayoutFacade layoutFacade, AbstractGraphLayout graph) {
        this.this$0 = layoutFacade;
        this.layoutData = graph;
        this.fixedNodes = this.layoutData.getDataProvider(LayoutFacade.FIXED_NODES_KEY);
        this.excludedNodes = this.layoutData.getDataProvider(LayoutFacade.SCOPE_NODES_KEY);
    }

    @Override
    public boolean getBool(Object obj) {
        Node2 node = (Node2) obj;
        // Without a scope map, only the two fixed tests can make this true.
        return LayoutFacade.isFixedInGraph(this.this$0, node, this.fixedNodes, this.layoutData) || LayoutFacade.isFixed(this.this$0, node, this.fixedNodes) || !(this.excludedNodes == null || this.excludedNodes.getBool(node));
    }
}
