/*
 * Fills a LayerList for a grouped graph one group level at a time, then splices each nested
 * group's layers into the layer that holds the group node. apply optionally adds temporary edges
 * between group representatives, routes from the top level and removes those edges again. Each
 * level points member edges at child group nodes and hides descriptor-selected items. It then runs
 * the context's node action, brings hidden items back for the fallback action, restores edge ends
 * and recurses into every group node it finds in the layers. savedTargets and savedSources are
 * shared by all levels of that recursion.
 */
package layout.hierarchic.sameLayer;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import layout.group.Guide;
import app.layout.hierarchic.HierarchicKeys;
import app.util.Walker;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SegmentRouter implements NodeAction {
    /**
     * Supplies the node action at construction and a fresh ElementMap for each group level.
     */
    private final LayoutContext context;
    private final NodeAction firstAction;
    private final NodeAction secondAction;
    /**
     * Read for nodes and edges alike. Node descriptors of kind 0 or 2 and edge descriptors of any
     * kind but 1 select items to hide while the node action runs.
     */
    private final NodeMap descriptors;
    /**
     * Set to true for each hidden node that moveGroupEdges brings back at its own level.
     */
    private final IntMap marks;
    private final boolean grouping;
    /**
     * Picks the sub-layer that receives a layer's ordinary nodes after nested layers are merged:
     * 66 the middle one, 34 the last, 18 or any other value the first. It is also handed to
     * RankComponentsMerger.
     */
    private final byte mode;
    private ComponentsMerger merger;
    /**
     * Original target of each edge that buildGroupMaps pointed at a group node. Every routeGroup
     * call rebuilds it, so each level must restore from it before recursing.
     */
    private Map savedTargets;
    /**
     * Original source of each edge that buildGroupMaps started at a group node; filled and
     * consumed like savedTargets.
     */
    private Map savedSources;

    SegmentRouter(LayoutContext context, NodeAction fallback, NodeMap descriptors, IntMap marks, boolean grouping, byte mode) {
        this.context = context;
        // Read once here, so this router keeps the node action the context had at construction.
        this.firstAction = context.getNodeAction();
        this.secondAction = fallback;
        this.descriptors = descriptors;
        this.marks = marks;
        this.grouping = grouping;
        this.mode = mode;
    }

    public void apply(AbstractGraphLayout graph, LayerList layers, LayoutDataStore dataProvider) {
        boolean layoutInProgress = LayoutContext.flag;
        // Serves routeGroup and the walker's parent lookup; it is disposed at the end, after the
        // temporary edges are removed.
        Guide grouping = new Guide(graph);
        // Created fresh on every apply call.
        merger = new RankComponentsMerger(mode);
        GroupingLookup lookup = new GroupingLookup(this, grouping);
        Walker walker = new Walker(graph, lookup);
        // Collects the temporary edges so they can be removed after routing.
        EdgeGroup completedEdges = new EdgeGroup();
        if (this.grouping) {
            // temporary edges between the representatives of both ends below their nearest common ancestor
            Guide guide2 = new Guide(graph);
            Guide guide4;
            l1:
            {
                l2:
                {
                    try {
                        List path1 = new ArrayList();
                        List path2 = new ArrayList();
                        EdgeCursor groupEdges = new EdgeGroup(graph.getEdgeCursor()).edges();
                        l3:
                        do {
                            if (!groupEdges.ok()) {
                                break l2;
                            }
                            Edge edge = groupEdges.edge();
                            guide4 = guide2;
                            if (layoutInProgress) {
                                break l1;
                            }
                            // Only edges that isInnerEdge does not report get a temporary edge.
                            if (!guide4.isInnerEdge(edge)) {
                                path1.clear();
                                path2.clear();
                                Node2 sourceNode = edge.source();
                                Node2 targetNode = edge.target();
                                // path1 collects the source's ancestors from its parent up to, but
                                // not including, the root; path2 does the same for the target.
                                // Both lists end at the top-level group, so they are compared from
                                // their ends.
                                Node2 node = guide2.getParent(sourceNode);
                                l4:
                                while (true) {
                                    if (node != guide2.getRoot()) {
                                        path1.add(node);
                                        node = guide2.getParent(node);
                                        if (!layoutInProgress) {
                                            if (!layoutInProgress) continue;
                                            node = guide2.getParent(targetNode);
                                        }
                                    } else {
                                        node = guide2.getParent(targetNode);
                                    }
                                    while (true) {
                                        if (node != guide2.getRoot()) {
                                            path2.add(node);
                                            node = guide2.getParent(node);
                                            if (layoutInProgress) continue l3;
                                            if (!layoutInProgress) continue;
                                        }
                                        // Counts the matching trailing (root-side) entries of both chains.
                                        // Example: both ends directly in group G gives [G] and
                                        // [G], so common is 1 and the edge goes below G.
                                        int common = 0;
                                        while (true) {
                                            int common2 = common;
                                            int size = path1.size();
                                            while (true) {
                                                if (common2 < size) {
                                                    common2 = common;
                                                    size = path2.size();
                                                    if (layoutInProgress) continue;
                                                    // Matching stops at the first pair of different
                                                    // groups or when either chain runs out.
                                                    if (common2 < size && path1.get(path1.size() - 1 - common) == path2.get(size - 1 - common)) {
                                                        common++;
                                                        if (!layoutInProgress) break;
                                                    }
                                                }
                                                // path1.get(size - common) is the deepest group both
                                                // ends share; with none shared, the root is used.
                                                // Example: path1 [A, G] and path2 [G] match G once,
                                                // then path2 runs out, so common is 1 and
                                                // parentGroup is path1.get(1), which is G.
                                                Node2 parentGroup = common > 0 ? (Node2) path1.get(path1.size() - common) : guide2.getRoot();
                                                // Recorded so apply can remove the edge once
                                                // routeGroup returns.
                                                completedEdges.add(graph.createEdge(
                                                        guide2.getRepresentative(sourceNode, parentGroup),
                                                        guide2.getRepresentative(targetNode, parentGroup)));
                                                // Leaves the chain walk; the outer loop then moves
                                                // to the next edge.
                                                break l4;
                                            }
                                        }
                                    }
                                }
                            }
                            groupEdges.next();
                        } while (!layoutInProgress);
                    } catch (Throwable t) {
                        guide2.dispose();
                        throw t;
                    }
                }
                guide4 = guide2;
            }
            guide4.dispose();
        }
        // Routing starts with a null groupRoot, so the top level is the children of null. The
        // temporary edges stay in the graph for the whole call.
        routeGroup(graph, null, layers, grouping, walker, dataProvider);
        EdgeCursor edges = completedEdges.edges();
        while (edges.ok()) {
            graph.removeEdge(edges.edge());
            edges.next();
            if (layoutInProgress) {
                return;
            }
            if (layoutInProgress) break;
        }
        // Disposed last, after every level has used it.
        grouping.dispose();
    }

    /**
     * Routes one group level, then expands every layer that holds a group node. The steps run in a
     * fixed order: redirect edges, enter the walker, install the element map, hide items and run
     * the node action. Then collapse, bring items back, uninstall, leave and restore edges.
     */
    private void routeGroup(AbstractGraphLayout graph, Node2 groupRoot, LayerList layers, Guide grouping, Walker walker, LayoutDataStore dataProvider) {
        boolean layoutInProgress = LayoutContext.flag;
        // Points the edges of each child group's members at that child group node, so the group
        // acts as one node at this level.
        buildGroupMaps(graph, grouping, grouping.getChildren(groupRoot));
        walker.enter((Object) groupRoot);
        // Installed only around the node actions, and uninstalled before edge ends are restored.
        ElementMap elementMap = context.createElementMap(GridSupport.of(graph), LayerValues.getValues(graph));
        elementMap.install(graph);
        // Hides descriptor-selected nodes and edges before the node action; moveGroupEdges brings
        // back those that belong to this level.
        MoveSet moveSet = collectGroupEdges(graph);
        firstAction.apply(graph, layers, dataProvider);
        Collapser.collapse(graph, layers);
        moveGroupEdges(graph, layers, dataProvider, moveSet, grouping, groupRoot);
        elementMap.uninstall(graph);
        walker.leave();
        // Must run before the loop below. The recursive routeGroup calls rebuild savedTargets and
        // savedSources, which would discard this level's entries.
        restoreGroupMaps(graph);
        // Walks the layers built at this level. A layer in which some group node produced nested
        // layers is replaced by the merged sub-layers.
        int layerIndex = 0;
        l1:
        while (layerIndex < layers.size()) {
            NodeCollection layerNodes = layers.getNode(layerIndex).getNodes();
            // Receives, through merger.merge, the nested layers of every group node in this layer.
            LayerList subLayers = layers.copy();
            // Holds the layer's ordinary nodes and any group node whose nested routing produced no
            // layers.
            NodeCollection remaining = new NodeCollection();
            boolean merged = false;
            NodeCursor nodes = layerNodes.nodes();
            l2:
            while (true) {
                NodeCursor nodeCursor = nodes;
                boolean conditionTemp;
                while (true) {
                    if (nodeCursor.ok()) {
                        Node2 node = nodeCursor.node();
                        conditionTemp = grouping.isGroupNode(node);
                        if (layoutInProgress) break;
                        l4:
                        {
                            if (conditionTemp) {
                                LayerList nestedLayers = layers.copy();
                                // The recursion routes the group's own children into a fresh copy
                                // of the layer list.
                                routeGroup(graph, node, nestedLayers, grouping, walker, dataProvider);
                                if (nestedLayers.size() > 0) {
                                    merger.merge(graph, dataProvider, nestedLayers, subLayers);
                                    merged = true;
                                    // A group node whose layers were merged is not added to
                                    // remaining.
                                    if (!layoutInProgress) break l4;
                                }
                                remaining.add(node);
                                if (layoutInProgress) remaining.add(node);
                            } else {
                                remaining.add(node);
                            }
                        }
                        nodeCursor.next();
                        if (!layoutInProgress) continue;
                    }
                    conditionTemp = merged;
                    break;
                }
                // With nothing merged, the layer stays as it is and the walk moves to the next
                // index.
                if (!conditionTemp) {
                    break;
                }
                int groupSize = subLayers.size();
                int targetIndex = 0;
                l5:
                {
                    l6:
                    {
                        // Example with 5 sub-layers: mode 66 gives index 2 (5 / 2), mode 34 gives
                        // 4, and 18 or any other value gives 0.
                        switch (mode) {
                            default:
                                break l5;
                            case 34:
                                break l6;
                            case 18:
                                targetIndex = 0;
                                if (layoutInProgress) break;
                                break l5;
                            case 66:
                                break;
                        }
                        targetIndex = groupSize / 2;
                        if (!layoutInProgress) break l5;
                    }
                    targetIndex = groupSize - 1;
                }
                NodeCursor placements = remaining.nodes();
                while (placements.ok()) {
                    Node2 node = placements.node();
                    // All ordinary nodes of the layer go into the one chosen sub-layer.
                    subLayers.getNode(targetIndex).addNode(node);
                    placements.next();
                    if (layoutInProgress) continue l1;
                    if (layoutInProgress) break;
                }
                int sub = 0;
                // Each sub-layer becomes a new layer at layerIndex + sub with the same type and
                // nodes, so the inserted block starts where the original layer was.
                while (sub < groupSize) {
                    Layer newGroupLayer = subLayers.getNode(sub);
                    Layer targetLayer = layers.insertNode(newGroupLayer.getType(), layerIndex + sub);
                    nodes = newGroupLayer.getNodes().nodes();
                    if (layoutInProgress) continue l2;
                    NodeCursor cur = nodes;
                    while (true) {
                        if (cur.ok()) {
                            targetLayer.addNode(cur.node());
                            cur.next();
                            if (layoutInProgress) break;
                            if (!layoutInProgress) continue;
                        }
                        sub++;
                        break;
                    }
                    if (layoutInProgress) break;
                }
                // The original layer has been pushed to layerIndex + groupSize. Removing it there
                // leaves the sub-layers in its place, and the walk resumes at the layer that
                // followed it. Example: expanding layer 2 into 3 sub-layers inserts at 2, 3 and 4,
                // removes the old layer from 5 and continues at 5.
                layerIndex += groupSize;
                layers.removeAt(layerIndex);
                continue l1;
            }
            layerIndex++;
            if (layoutInProgress) return;
        }
    }

    /**
     * Hides the items that descriptors select and records them in a new MoveSet. A node qualifies
     * when its descriptor kind is 0 or 2 and the EXCLUDED_NODES_KEY map has no entry for it; its
     * edges are hidden first, then the node. With descriptors present, edges whose descriptor kind
     * is not 1 are hidden too.
     */
    private MoveSet collectGroupEdges(AbstractGraphLayout graph) {
        boolean layoutInProgress = LayoutContext.flag;
        MoveSet result = new MoveSet();
        NodeMap sum = graph.getDataProvider(HierarchicKeys.EXCLUDED_NODES_KEY);
        EdgeCursor edges;
        l1:
        {
            NodeMap map;
            l2:
            {
                // When descriptors is null but the excluded-nodes map exists, this pass still runs
                // but selects nothing, because every rank is null.
                if (descriptors != null || sum != null) {
                    NodeCursor nodes = graph.getNodeCursor();
                    while (nodes.ok()) {
                        Node2 node = nodes.node();
                        map = descriptors;
                        if (layoutInProgress) break l2;
                        Descriptor rank = (Descriptor) (map != null ? descriptors.get(node) : null);
                        if (rank != null && (rank.kind == 0 || rank.kind == 2) && (sum == null || sum.get(node) == null)) {
                            result.groupNodes.add(node);
                        }
                        nodes.next();
                        if (layoutInProgress) break;
                    }
                    int index = 0;
                    while (index < result.groupNodes.size()) {
                        Node2 node = (Node2) result.groupNodes.get(index);
                        edges = node.allEdges();
                        if (layoutInProgress) break l1;
                        EdgeCursor connectedEdges = edges;
                        while (true) {
                            if (connectedEdges.ok()) {
                                Edge edge = connectedEdges.edge();
                                result.groupEdges.add(edge);
                                graph.hideEdge(edge);
                                connectedEdges.next();
                                if (layoutInProgress) break;
                                if (!layoutInProgress) continue;
                            }
                            graph.hideNode(node);
                            index++;
                            break;
                        }
                        if (layoutInProgress) break;
                    }
                }
                map = descriptors;
            }
            // Without descriptors no edge can be selected, so the result holds only what the node
            // pass found.
            if (map == null) {
                return result;
            }
            edges = graph.getEdgeCursor();
        }
        EdgeCursor cursor = edges;
        while (cursor.ok()) {
            Edge edge = cursor.edge();
            Descriptor layoutInfluences = (Descriptor) descriptors.get(edge);
            if (layoutInfluences != null && layoutInfluences.kind != 1) {
                result.groupEdges.add(edge);
                graph.hideEdge(edge);
            }
            cursor.next();
            if (layoutInProgress) {
                break;
            }
        }
        return result;
    }

    /**
     * Brings back hidden items after the node action. Only hidden nodes whose parent is groupRoot
     * are unhidden, each flagged in marks. Recorded edges are unhidden and dropped from their list
     * once both end nodes are in the graph. Edges touching nodes of other levels stay hidden and
     * stay listed.
     */
    private void moveGroupEdges(AbstractGraphLayout graph, LayerList layers, LayoutDataStore dataProvider, MoveSet moveSet, Guide grouping, Node2 groupRoot) {
        boolean layoutInProgress = LayoutContext.flag;
        for (Node2 node : (List<Node2>) moveSet.groupNodes) {
            if (grouping.getParent(node) != groupRoot) continue;
            graph.unhideNode(node);
            marks.setBool(node, true);
            if (layoutInProgress) break;
        }
        int edgeIndex = 0;
        Edge edge = null;
        int state;
        while (true) {
            if (edgeIndex < moveSet.groupEdges.size()) {
                Edge test = (Edge) moveSet.groupEdges.get(edgeIndex);
                edge = test;
                if (layoutInProgress) {
                    state = 1;
                    break;
                }
                if (edge != null && graph.contains(test.source()) && graph.contains(test.target())) {
                    graph.unhideEdge(test);
                    // Removing shifts the next edge into edgeIndex, so the index is not advanced.
                    moveSet.groupEdges.remove(edgeIndex);
                    if (!layoutInProgress) continue;
                }
                edgeIndex++;
                if (!layoutInProgress) continue;
            }
            // The fallback action runs only when the node pass hid at least one node, and only
            // after the edges above have been unhidden.
            if (moveSet.groupNodes.size() > 0) {
                secondAction.apply(graph, layers, dataProvider);
            }
            edgeIndex = 0;
            state = 0;
            break;
        }
        // The same pass over pendingEdges: state 1 means an edge has been fetched and is being
        // checked, and state 0 fetches the next one.
        while (true) {
            if (state != 0) {
                Edge edgeReady = edge;
                if (graph.contains(edgeReady.source()) && graph.contains(edgeReady.target())) {
                    graph.unhideEdge(edgeReady);
                    moveSet.pendingEdges.remove(edgeIndex);
                    if (!layoutInProgress) {
                        state = 0;
                        continue;
                    }
                }
                edgeIndex++;
                if (!layoutInProgress) {
                    state = 0;
                    continue;
                }
            } else if (edgeIndex < moveSet.pendingEdges.size()) {
                edge = (Edge) moveSet.pendingEdges.get(edgeIndex);
                state = 1;
                continue;
            }
            return;
        }
    }

    /**
     * For every direct child of the level that is a group node, makes all in-edges of its members,
     * at any depth, end at the group node. Their out-edges start there instead. The old ends go
     * into savedTargets and savedSources, and both maps are replaced on every call.
     */
    private void buildGroupMaps(AbstractGraphLayout graph, Guide grouping, NodeCollection groupNodes) {
        boolean layoutInProgress = LayoutContext.flag;
        savedTargets = new HashMap();
        savedSources = new HashMap();
        NodeCursor nodes = groupNodes.nodes();
        while (nodes.ok()) {
            Node2 groupChild = nodes.node();
            l2:
            {
                if (grouping.isGroupNode(groupChild)) {
                    NodeCollection members = new NodeCollection();
                    // Gathers every descendant of the group, nested groups included.
                    collectGroupMembers(grouping, groupChild, members);
                    EdgeGroup leavingEdges = new EdgeGroup();
                    EdgeGroup enteringEdges = new EdgeGroup();
                    NodeCursor memberCursor = members.nodes();
                    while (memberCursor.ok()) {
                        Node2 member = memberCursor.node();
                        // Edge lists for all members are gathered before any edge is changed.
                        enteringEdges.addAll(member.inEdges());
                        leavingEdges.addAll(member.outEdges());
                        memberCursor.next();
                        if (layoutInProgress) break l2;
                        if (layoutInProgress) break;
                    }
                    // edges of nested members are redirected to the group node, old ends are kept for restoring
                    EdgeCursor edgeIter = enteringEdges.edges();
                    l4:
                    while (true) {
                        Edge edge = null;
                        Node2 source = null;
                        Node2 target = null;
                        int state;
                        if (edgeIter.ok()) {
                            edge = edgeIter.edge();
                            source = edge.source();
                            target = groupChild;
                            if (!layoutInProgress) {
                                state = 0;
                            } else {
                                state = 2;
                            }
                        } else {
                            state = 1;
                        }
                        while (true) {
                            switch (state) {
                                case 0:
                                    // Skips an edge whose source is the group node itself, which
                                    // would otherwise become a self-loop.
                                    if (source != target) {
                                        savedTargets.put(edge, edge.target());
                                        graph.changeEdge(edge, edge.source(), groupChild);
                                    }
                                    edgeIter.next();
                                    if (layoutInProgress) {
                                        state = 1;
                                        continue;
                                    }
                                    continue l4;
                                case 1:
                                    // Once the in-edges are done, the same iterator walks the
                                    // out-edges.
                                    edgeIter = leavingEdges.edges();
                                    break;
                                default:
                                    if (!layoutInProgress) {
                                        // Compares the edge's current target with the group node.
                                        // An edge between two members was already pointed at the
                                        // group in the first pass, so it is skipped here and keeps
                                        // its member source.
                                        if (source != target) {
                                            savedSources.put(edge, edge.source());
                                            graph.changeEdge(edge, groupChild, edge.target());
                                        }
                                        edgeIter.next();
                                        if (layoutInProgress) {
                                            break l4;
                                        }
                                        break;
                                    }
                                    state = 0;
                                    continue;
                            }
                            if (!edgeIter.ok()) {
                                break;
                            }
                            edge = edgeIter.edge();
                            source = edge.target();
                            target = groupChild;
                            state = 2;
                        }
                        break;
                    }
                }
                nodes.next();
            }
            if (layoutInProgress) break;
        }
    }

    /**
     * Adds every descendant of groupChild depth first, each node before its own children.
     */
    private void collectGroupMembers(Guide grouping, Node2 groupChild, NodeCollection result) {
        boolean layoutInProgress = LayoutContext.flag;
        NodeCursor nc = grouping.getChildren(groupChild).nodes();
        while (nc.ok()) {
            Node2 finalNode = nc.node();
            result.add(finalNode);
            if (grouping.isGroupNode(finalNode)) {
                collectGroupMembers(grouping, finalNode, result);
            }
            nc.next();
            if (layoutInProgress) break;
        }
    }

    /**
     * Puts back original ends on the edges currently in the graph: saved sources in a first pass,
     * saved targets in a second. Each change keeps the other end, so an edge redirected at both
     * ends gets both back. Edges without entries, such as those created by the node actions, are
     * left alone.
     */
    private void restoreGroupMaps(AbstractGraphLayout graph) {
        boolean layoutInProgress = LayoutContext.flag;
        // Both passes walk this one EdgeGroup rather than the graph's live cursor.
        EdgeGroup snapshot = new EdgeGroup(graph.getEdgeCursor());
        EdgeCursor ec = snapshot.edges();
        Edge edge = null;
        Node2 savedNode = null;
        Node2 sourceCheck = null;
        int state;
        while (true) {
            if (ec.ok()) {
                edge = ec.edge();
                savedNode = (Node2) savedSources.get(edge);
                sourceCheck = savedNode;
                if (layoutInProgress) {
                    state = 1;
                    break;
                }
                if (sourceCheck != null) {
                    graph.changeEdge(edge, savedNode, edge.target());
                }
                ec.next();
                if (!layoutInProgress) continue;
            }
            ec = snapshot.edges();
            state = 0;
            break;
        }
        while (true) {
            if (state != 0) {
                if (sourceCheck != null) {
                    graph.changeEdge(edge, edge.source(), savedNode);
                }
                ec.next();
                if (!layoutInProgress) {
                    state = 0;
                    continue;
                }
            } else if (ec.ok()) {
                edge = ec.edge();
                savedNode = (Node2) savedTargets.get(edge);
                sourceCheck = savedNode;
                state = 1;
                continue;
            }
            return;
        }
    }
}
