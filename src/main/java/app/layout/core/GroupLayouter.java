/*
 * Wraps a delegate layout so that, in grouped graphs, non-normal nodes are laid out as plain
 * nodes. Before delegating, saveGroupState stores the size of each non-NORMAL node, lets
 * LayoutFacade prepare the node from its group bounds, and detaches the TYPE_KEY provider.
 * Afterwards, restoreGroupState puts those sizes back around the nodes' new centers and reattaches
 * the provider. The two must run as a pair around one delegate call, because groupData tells
 * restore that there is work to undo.
 */
package app.layout.core;

import app.geom.Bounds;
import app.geom.Point2D2;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.DelegatingLayoutStage;
import app.layout.ItemKey;
import app.layout.Keys;

class GroupLayouter extends DelegatingLayoutStage {
    private IntMap savedNodeData;
    private NodeMap groupData;

    private GroupLayouter(Keys layoutAlgorithm) {
        super(layoutAlgorithm);
    }

    /**
     * Whether the graph can be laid out is decided by the delegate alone.
     */
    public boolean canLayout(AbstractGraphLayout graph) {
        return getDelegate().canLayout(graph);
    }

    public void doLayout(AbstractGraphLayout graph) {
        saveGroupState(graph);
        getDelegate().doLayout(graph);
        restoreGroupState(graph);
    }

    // Remembers the size of every non-normal node and hides the node type data from the delegate.
    private void saveGroupState(AbstractGraphLayout graph) {
        boolean doLayout = LayoutFacade.bypass;
        if (ItemKey.isGrouped(graph)) {
            // This map is created only for grouped graphs, in the same branch that sets groupData,
            // so restore only reads it when it exists.
            this.savedNodeData = graph.createNodeMap();
            NodeCursor nodes = graph.nodes();
            while (nodes.valid()) {
                Node2 node = nodes.node();
                ItemKey isFolder = ItemKey.typeOf(graph, node);
                if (!doLayout) {
                    if (!isFolder.equals(ItemKey.NORMAL)) {
                        this.savedNodeData.set(node, graph.getSize(node));
                        LayoutFacade.prepareGroupNode(node, ItemKey.groupBoundsOf(graph, node), graph);
                    }
                    nodes.next();
                    if (doLayout) {
                        break;
                    }
                } else {
                    break;
                }
            }
            // The provider object is kept so that restore can put back that same object after the
            // delegate has run without it.
            this.groupData = graph.getDataProvider(ItemKey.TYPE_KEY);
            graph.removeDataProvider(ItemKey.TYPE_KEY);
        }
    }

    // Puts the saved sizes back while keeping each node's current center.
    private void restoreGroupState(AbstractGraphLayout graph) {
        boolean doLayout = LayoutFacade.bypass;
        if (this.groupData != null) {
            NodeCursor nodes = graph.nodes();
            while (nodes.valid()) {
                Node2 node = nodes.node();
                if (doLayout) {
                    break;
                }
                // Only nodes given an entry in save have a size to restore; NORMAL nodes keep
                // whatever size the delegate left them.
                if (this.savedNodeData.get(node) != null) {
                    Point2D2 center = graph.getCenter(node);
                    graph.setSizeOf(node, (Bounds) this.savedNodeData.get(node));
                    // The center is read before the resize and set after it, so a node centered at
                    // (100,50) stays there when its size is put back.
                    graph.setCenter(node, center);
                }
                nodes.next();
            }
            graph.disposeNodeMap(this.savedNodeData);
            graph.addDataProvider(ItemKey.TYPE_KEY, this.groupData);
            // Clearing groupData makes a second restore without a new save do nothing.
            this.groupData = null;
        }
    }

    /**
     * The extra access argument is not used; this constructor only forwards to the private one.
     */
    GroupLayouter(Keys layoutAlgorithm, GroupLayouterAccess access) {
        this(layoutAlgorithm);
    }
}
