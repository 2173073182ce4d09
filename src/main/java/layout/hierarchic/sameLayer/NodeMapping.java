/*
 * Groups the graph's nodes under their parents, found by matching parent ids to ids, and hands
 * node hints down those groups. collectGroups must run first to fill the groups, the marked
 * top-level list and the hints of unmarked nodes; propagatePoint reads the groups, and storeGroups
 * disposes of them, so it comes last. A node is marked when sourceMap holds true for it.
 */
package layout.hierarchic.sameLayer;

import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.util.Maps;
import java.util.HashMap;
import java.util.Map;

final class NodeMapping {
    private final NodeMap pointMap;
    private final IntMap pointsByNode;
    private final NodeMap sourceMap;
    private final NodeCollection edgeList;
    private final IntMap groups;

    private NodeMapping(AbstractGraphLayout graph, NodeMap pointMap, NodeMap sourceMap) {
        this.pointMap = pointMap;
        this.pointsByNode = Maps.createMap();
        this.sourceMap = sourceMap;
        this.edgeList = new NodeCollection();
        this.groups = graph.createNodeMap();
    }

    NodeHint getPoint(Node2 node) {
        return (NodeHint) this.pointMap.get(node);
    }

    void putPoint(Node2 node, NodeHint hint) {
        this.pointsByNode.set(node, hint);
    }

    NodeCursor topLevelMarked() {
        return this.edgeList.nodes();
    }

    /**
     * No null check: the node needs a group entry, which collectGroups gives every marked node and
     * every node found as a parent.
     */
    NodeCursor iterateGroup(Node2 node) {
        return ((NodeCollection) this.groups.get(node)).nodes();
    }

    boolean isMarked(Node2 node) {
        return this.sourceMap.getBool(node);
    }

    void collectGroups(AbstractGraphLayout graph, NodeMap idMap, NodeMap parentIdMap) {
        boolean continueFlow = ControlFlags.continueFlow;
        Map map = new HashMap();
        NodeCursor nodeCursor = graph.nodes();

        // First pass: index the nodes by their id.
        while (true) {
            if (nodeCursor.ok()) {
                // A later node with the same id replaces an earlier one, so a parent id resolves
                // to the last such node.
                map.put(idMap.get(nodeCursor.node()), nodeCursor.node());
                nodeCursor.next();
                if (continueFlow) {
                    break;
                }

                continue;
            }

            // A fresh cursor is needed because the first pass ran this one to its end.
            nodeCursor = graph.nodes();
            break;
        }

        // Second pass: attach each node to the group of its parent.
        while (nodeCursor.ok()) {
            // A parent id matching no node gives null, and the node is then treated as top level.
            Node2 parent = (Node2) map.get(parentIdMap.get(nodeCursor.node()));
            groupCheck:
            {
                if (parent != null) {
                    NodeCollection nodeCollection = (NodeCollection) this.groups.get(parent);
                    if (nodeCollection == null) {
                        nodeCollection = new NodeCollection();
                        this.groups.set(parent, nodeCollection);
                    }

                    nodeCollection.add(nodeCursor.node());
                    if (!continueFlow) {
                        break groupCheck;
                    }
                }

                if (this.isMarked(nodeCursor.node())) {
                    this.edgeList.add(nodeCursor.node());
                }
            }

            pointCheck:
            {
                // Unmarked nodes take their hint from pointMap now; marked nodes instead get a
                // group, empty unless they are a parent, so propagatePoint can walk them.
                if (!this.isMarked(nodeCursor.node())) {
                    this.pointsByNode.set(nodeCursor.node(), this.pointMap.get(nodeCursor.node()));
                    if (!continueFlow) {
                        break pointCheck;
                    }
                }

                if (this.groups.get(nodeCursor.node()) == null) {
                    this.groups.set(nodeCursor.node(), new NodeCollection());
                }
            }

            nodeCursor.next();
            if (continueFlow) {
                break;
            }
        }

    }

    /**
     * After this, iterateGroup and propagatePoint must not be called.
     */
    void storeGroups(AbstractGraphLayout graph) {
        graph.disposeNodeMap(this.groups);
    }

    /**
     * Recurses through the group below node: each child keeps its own pointMap hint or inherits
     * the one passed in, and marked children pass theirs further down. With hint H, child A
     * holding hint HA and unmarked child B holding none, A gets HA and B gets H; a node with an
     * empty group takes the passed hint itself.
     */
    void propagatePoint(Node2 node, NodeHint hint) {
        boolean continueFlow = ControlFlags.continueFlow;
        NodeCursor nodeCursor = this.iterateGroup(node);
        if (nodeCursor.size() == 0) {
            this.putPoint(node, hint);
            if (!continueFlow) {
                return;
            }
        }

        while (nodeCursor.ok()) {
            Node2 child = nodeCursor.node();
            NodeHint childHint = this.getPoint(child);
            if (childHint == null) {
                childHint = hint;
            }

            if (this.isMarked(child)) {
                this.propagatePoint(child, childHint);
                if (continueFlow) {
                    this.putPoint(child, childHint);
                }
            } else {
                this.putPoint(child, childHint);
            }

            nodeCursor.next();
            if (continueFlow) {
                break;
            }
        }

    }

    NodeMapping(AbstractGraphLayout graph, NodeMap pointMap, NodeMap sourceMap, NodeMappingAccess access) {
        this(graph, pointMap, sourceMap);
    }

    static IntMap getPointsByNode(NodeMapping mapping) {
        return mapping.pointsByNode;
    }
}
