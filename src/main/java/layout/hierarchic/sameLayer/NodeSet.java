/*
 * Holds one group's ordered node list and its outgoing edges. It keeps each member's NodeInfo
 * pointing back at this set with the member's current position. addNode, reorder and removeNode
 * each rewrite those position indices so they stay 0..n-1. The group index is read through the
 * owning manager, which is refreshed first when it is marked dirty. commit then reports that index
 * back to the manager.
 */
package layout.hierarchic.sameLayer;

import app.graph.Edge;
import app.graph.EdgeGroup;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.PointCursor;
import app.layout.node.GroupNode;

final class NodeSet implements NodeGroup {

    int index;
    NodeCollection nodes;
    byte kind;
    EdgeGroup outgoing;
    private final NodeSetManager owner;

    /**
     * Rejects a negative index with IllegalStateException. Otherwise it passes getIndex(), which
     * may refresh the manager first, to updateGroup.
     */
    public void commit() {
        try {
            if(index < 0)
                throw new IllegalStateException();
        }
        catch(IllegalStateException illegalstateexception) {
            throw illegalstateexception;
        }
        owner.updateGroup(getIndex());
    }

    public NodeSet(NodeSetManager man, byte kind, int idx) {
        owner = man;
        nodes = new NodeCollection();
        outgoing = new EdgeGroup();
        index = idx;
        this.kind = kind;
    }

    public void addNode(Node2 ver) {
        NodeInfo addr = (NodeInfo) owner.lookup.nodeInfo(ver);
        addr.setGroup(this);
        // The index is taken before appending, so the first node gets 0, the second 1, and so on.
        addr.setIndex(nodes.size());
        nodes.add(ver);
    }

    public int getIndex() {
        try {
            if(owner.dirty)
                owner.refresh();
        }
        catch(IllegalStateException exception) {
            throw exception;
        }
        return index;
    }

    /**
     * Always returns null, and setOwner ignores its argument.
     */
    public GroupNode getOwner() {
        return null;
    }

    public void setOwner(GroupNode abstractgroupnode) {
    }

    public NodeCollection getNodes() {
        return nodes;
    }

    public byte getKind() {
        return kind;
    }

    /**
     * The list must match the current size, or an IllegalArgumentException is thrown. Its nodes
     * overwrite the existing slots one by one, and each node's index becomes its position in the
     * list.
     */
    public void reorder(NodeCollection list) {
        boolean flag = Flags.abort;
        try {
            if(list.size() != nodes.size())
                throw new IllegalArgumentException();
        }
        catch(IllegalStateException exception) {
            throw exception;
        }
        PointCursor cursor = list.firstCursor();
        PointCursor cursor1 = nodes.firstCursor();
        for(int j = 0; cursor != null; j++) {
            Node2 ver = (Node2) cursor.current();
            cursor1.set(ver);
            NodeInfo addr = (NodeInfo) owner.lookup.nodeInfo(ver);
            addr.setIndex(j);
            cursor = cursor.next();
            cursor1 = cursor1.next();
            if(flag)
                break;
        }
    }

    /**
     * Removes by identity and renumbers the nodes that remain. For example, removing b from
     * [a,b,c] leaves a at 0 and c at 1. If the node is absent, the set only renumbers.
     */
    public void removeNode(Node2 node) {
        boolean abort = Flags.abort;
        int idx = 0;
        PointCursor cursor = nodes.firstCursor();
        while(cursor != null) {
        	Node2 ver = (Node2) cursor.current();
            boolean skip = false;
            try {
                if(ver == node) {
                    skip = true;
                    nodes.remove(cursor);
                }
            }
            catch(IllegalStateException exception) {
                throw exception;
            }
            if(!skip) {
                NodeInfo addr = (NodeInfo) owner.lookup.nodeInfo(ver);
                addr.setIndex(idx++);
            }
            cursor = cursor.next();
            if(abort)
                break;
        }
    }

    public EdgeGroup getOutgoing() {
        return outgoing;
    }

    public void addOutgoing(Edge edge) {
        outgoing.add(edge);
    }
}
