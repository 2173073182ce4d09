/*
 * Splits a layout graph that forms a forest into frames, each a copied subgraph whose arranged
 * size fits the tile bounds given by a GroupContext, and checks beforehand whether that split
 * applies. compact tests whether each connected component is a tree in one edge direction,
 * ignoring marked non-tree edges and kind-1 nodes. compactLayout copies the graph, runs
 * compactPass on each component and returns the collected frames. A pass calls tryCompact until
 * the graph is empty: each call boxes subtrees from the leaves upward, then tries mergeOverlaps,
 * compactGroup and finally a cut around the largest box, and removes the nodes it put into a
 * frame. The pass methods append to the shared result list and read the shared elementMap, both
 * set only at the start of compactLayout, so they must run inside it.
 */
package layout.compact;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.layout.tree.TreeLayoutStage;
import app.layout.tree.PlacementContext;
import app.layout.tree.TreeReductionStage;
import app.layout.BusRouteGeometry;
import app.layout.AbstractGraphLayout;
import app.layout.ItemKey;
import layout.group.Guide;
import app.layout.grouping.PartitionLayouter;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.geom.Bounds;
import app.geom.DoubleRect;
import app.geom.Insets;
import app.algo.GraphConnectivity;
import app.algo.TreeUtil;
import app.util.SubgraphHider;
import app.util.GraphHider;
import app.util.Maps;
import app.util.GroupCoordinateOrder;

/**
 * Holds per-run state: result and elementMap are replaced by each compactLayout call, and the
 * helpers below append to or read from them.
 */
class Compactor
{
    /**
     * Supplies the stage, element map, tile bounds, margins, copy factories and the node-joining
     * operations; every arrange and fit decision goes through it.
     */
    private final GroupContext groupLayouter;
    private ElementMap elementMap;
    /**
     * Frames built so far, each an AbstractGraphLayout copy, in the order they were accepted.
     */
    private ArrayList result;
    /**
     * Gap that combineBounds puts between two boxes that do not overlap.
     */
    private static final double EDGE_MARGIN = 30.0d;

    Compactor(GroupContext groupLayouter)
    {
        this.groupLayouter = groupLayouter;
    }


    /**
     * True when the stage is a PlacementContext or TreeLayoutStage, looking through one
     * TreeReductionStage to its core layouter; any other stage makes compact return false before
     * touching the graph.
     */
    private boolean hasCompatibleLayouter()
    {
        return groupLayouter.getStage() instanceof TreeReductionStage ?
                (((TreeReductionStage) groupLayouter.getStage()).getCoreLayouter() instanceof PlacementContext || ((TreeReductionStage) groupLayouter.getStage()).getCoreLayouter() instanceof TreeLayoutStage) :
                (groupLayouter.getStage() instanceof PlacementContext || groupLayouter.getStage() instanceof TreeLayoutStage);
    }


    /**
     * Returns true only if, with marked edges and kind-1 nodes hidden, every component passes
     * canShift; after the hider is made, every return path restores what it hid.
     */
    boolean compact(AbstractGraphLayout treeLayout)
    {
        if(!hasCompatibleLayouter())
            return false;
        // marked non-tree edges are hidden while the check runs
        GraphHider configHelper = hideMarkedEdges(treeLayout);
        ElementMap map = groupLayouter.getElementMap();


        for(NodeCursor cs = treeLayout.getNodeCursor(); cs.ok(); cs.next())
        {
            Node2 root = cs.node();
            NodeInfo rootEntry = map.getNodeInfo(root);


            if(rootEntry.getKind() == 1)
            {
                configHelper.hideNode(root);
            }


        }


        // A forest always has fewer edges than nodes, so 5 nodes with 5 or more edges cannot pass
        // and the component split is skipped.
        if(treeLayout.numberOfNodes() <= treeLayout.numberOfEdges())
        {
            configHelper.restoreAll();
            return false;
        }

        boolean valid = true;
        IntMap index = treeLayout.getNodeIntMap();


        // index receives each node's component number from 0 to dim - 1; a single component is
        // tested directly without a SubgraphHider.
        int dim = GraphConnectivity.assignComponents(treeLayout, index);
        if(dim == 1)
        {
            valid = canShift(treeLayout);
            treeLayout.releaseIntMap(index);
            configHelper.restoreAll();
            return valid;
        }


        // The hider shows only the nodes whose index value matches the shown component, so
        // canShift counts nodes and edges of that component alone.
        SubgraphHider batch = new SubgraphHider(treeLayout, index);


        // each component is checked on its own until one fails
        batch.begin();
        for(int groups = 0; groups < dim && valid; groups++)
        {
            batch.show(new Integer(groups));
            valid = canShift(treeLayout);
        }


        // finish must run before the IntMap is released, since the hider reads component numbers
        // from it.
        batch.finish();
        treeLayout.releaseIntMap(index);
        configHelper.restoreAll();
        return valid;
    }





    /**
     * A component counts as a tree if it is one as directed or after all its edges are reversed;
     * either way the edges are back in their first direction when the method returns.
     */
    private static boolean canShift(AbstractGraphLayout tree)
    {
        // a tree has exactly one edge fewer than nodes
        if(tree.nodeCount() != tree.edgeCount() + 1)
        {
            return false;
        }


        if(TreeUtil.isTree(tree))
        {
            return true;
        }


        // check again with all edges reversed, then restore their direction
        for(EdgeCursor e = tree.getEdgeCursor(); e.ok(); e.next())
        {
            tree.reverseEdge(e.edge());
        }
        boolean valid = TreeUtil.isTree(tree);
        for(EdgeCursor e = tree.getEdgeCursor(); e.ok(); e.next())
        {
            tree.reverseEdge(e.edge());
        }
        return valid;
    }


    /**
     * Works on a full copy of the input, so the node removals done by the passes never reach
     * stageTwoLayout; the returned list is also passed to collect when the context asks for it.
     */
    ArrayList compactLayout(AbstractGraphLayout stageTwoLayout)
    {
        result = new ArrayList();
        elementMap = groupLayouter.getElementMap();


        // Passed as the classic flag, so only this working copy uses getCopyFactory(true); every
        // frame below is copied with false.
        boolean useMinimumHeight = true;


        AbstractGraphLayout pkg   =  buildWith(stageTwoLayout, stageTwoLayout.getNodeCursor(), useMinimumHeight);
        IntMap         order = pkg.getNodeIntMap();
        // the trees are counted without the marked edges, which may join two of them
        GraphHider     markedEdges = hideMarkedEdges(pkg);
        int            dim   = GraphConnectivity.assignComponents(pkg, order);
        markedEdges.restoreAll();




        // Each component is shown alone so that compactPass, its tree test and its node counts see
        // a single tree.
        if(dim == 1)
        {
            compactPass(pkg);
        }else
        {
            SubgraphHider batch = new SubgraphHider(pkg, order);




            batch.begin();
            for(int groups = 0; groups < dim; groups++)
            {
                batch.show(new Integer(groups));
                compactPass(pkg);
            }
            batch.finish();
        }


        pkg.releaseIntMap(order);


        // collect receives the same list object that is returned.
        if(groupLayouter.isCollect())
        {
            groupLayouter.collect(result);
        }
        return result;
    }


    /**
     * Result becomes the vertical flag of a pass: true when the graph without marked edges is a
     * tree as directed, so children are successors and the parent is the source of the single
     * in-edge; false treats predecessors as children instead.
     */
    private static boolean canSkip(AbstractGraphLayout pkg)
    {
        GraphHider configHelper = hideMarkedEdges(pkg);
        boolean valid = TreeUtil.isTree(pkg);


        configHelper.restoreAll();


        return valid;
    }


    /**
     * Hides the edges marked as non-tree edges; restoreAll on the returned hider brings them back.
     */
    private static GraphHider hideMarkedEdges(AbstractGraphLayout pkg)
    {
        GraphHider configHelper = new GraphHider(pkg);
        NodeMap nodemarker = pkg.getNodeMap(TreeReductionStage.NON_TREE_EDGES_DPKEY);


        if(nodemarker != null)
        {
            for(EdgeCursor edges = pkg.getEdgeCursor(); edges.ok(); edges.next())
            {
                Edge bb = edges.edge();


                if(nodemarker.getBool(bb))
                {
                    configHelper.hideEdge(bb);
                }
            }
        }
        return configHelper;
    }


    /**
     * Turns marked edges into group-node links, then cuts frames until none of the graph is left.
     */
    private void compactPass(AbstractGraphLayout pkg)
    {
        boolean vertical =  canSkip(pkg);
        NodeMap nonTreeEdges = pkg.getNodeMap(TreeReductionStage.NON_TREE_EDGES_DPKEY);


        if(nonTreeEdges != null)
        {
            // Done before any arrange, so the graph the loop works on has no cross edges between
            // subtrees.
            mergeSubtreeEdges(pkg, nonTreeEdges, vertical);
        }


        // Mode 0 skips every prepareLayout, margin sum and PartitionLayouter run in this class.
        if(groupLayouter.getLayoutMode() != 0)
        {
            groupLayouter.prepareLayout(pkg);
        }





        // Each call either accepts the whole remaining graph, which ends the loop, or cuts frames
        // out of it and drops their nodes. A round that drops nothing ends the loop, and the rest
        // is kept as one frame.
        int remaining = pkg.numberOfNodes();
        while(!tryCompact(pkg, vertical))
        {
            // Example: with 12 nodes, a round that leaves 12 nodes makes the whole rest one frame,
            // even if it does not fit.
            if(pkg.numberOfNodes() == remaining)
            {
                result.add(buildWith(pkg, pkg.getNodeCursor(), false));
                break;
            }
            remaining = pkg.numberOfNodes();
        }




        // Runs over the whole result list, so frames from earlier components are scanned again.
        if(nonTreeEdges != null)
        {
            removeRedundant();
        }
    }


    /**
     * Replaces each marked edge by a pair of linked group nodes, so the tree loses the cross edge
     * but each end still records where it led.
     */
    private void mergeSubtreeEdges(AbstractGraphLayout pkg, NodeMap nonTreeEdges, boolean isVertical)
    {
        for(EdgeCursor ec = new EdgeGroup(pkg.getEdgeCursor()).edges(); ec.ok(); ec.next())
        {
            Edge edge = ec.edge();


            if(nonTreeEdges.getBool(edge))
            {
                // Both group nodes are built from the same single edge, one placed for the source
                // end and one for the target end.
                Node2 source = groupLayouter.createGroupNode(pkg, new EdgeGroup(edge), edge.source());
                Node2 target = groupLayouter.createGroupNode(pkg, new EdgeGroup(edge), edge.target());


                NodeInfo sInfo = elementMap.getNodeInfo(source);
                NodeInfo tInfo = elementMap.getNodeInfo(target);


                // The two group nodes record each other's id in both directions, so either side
                // can later find its partner.
                groupLayouter.connect(sInfo, tInfo.getId());
                groupLayouter.connect(tInfo, sInfo.getId());


                EdgeInfo eInfo = elementMap.getEdgeInfo(edge);
                // The edge is looked up again by the id stored in its info, and that edge is what
                // the new links are attached with.
                Edge newEdge = elementMap.getEdge(eInfo.getId());


                // The group node made for the source end is attached to the target node and the
                // other one to the source node, so each end holds a node for the far side.
                groupLayouter.attachEdge(pkg, edge.target(), source, newEdge, isVertical);
                groupLayouter.attachEdge(pkg, edge.source(), target, newEdge, isVertical);


                pkg.removeEdge(edge);
            }
        }
    }


    /**
     * For each edge at position 1 whose partner meets it head to tail (partner's target is this
     * edge's source, or partner's source is its target), the bend path is reset and the edge
     * reversed within its frame.
     */
    private void removeRedundant()
    {
        for(Iterator it = result.iterator(); it.hasNext();)
        {
            AbstractGraphLayout pkg = (AbstractGraphLayout) it.next();


            for(EdgeCursor ec = pkg.getEdgeCursor(); ec.ok(); ec.next())
            {
                Edge source = ec.edge();
                EdgeInfo info = elementMap.getEdgeInfo(source);


                if(info.getPosition() == 1)
                {
                    Edge target = info.getPartner();


                    if((target.target() == source.source() || target.source() == source.target()))
                    {
                        BusRouteGeometry.resetPath(pkg, source, false);
                        pkg.reverseEdge(source);
                    }
                }


            }


        }
    }


    /**
     * Null on either side returns the other; example: (0,0,10,10) and (20,5,10,10) give
     * (0,0,30,15).
     */
    private static DoubleRect unionBounds(DoubleRect rect1, DoubleRect rect2)
    {
        if(rect1 == null)
        {
            return rect2;
        }


        if(rect2 == null)
        {
            return rect1;
        }


        double minX = Math.min(rect1.getX(), rect2.getX());
        double maxX = Math.max(rect1.getX() + rect1.getWidth(), rect2.getX() + rect2.getWidth());
        double minY = Math.min(rect1.getY(), rect2.getY());
        double maxY = Math.max(rect1.getY() + rect1.getHeight(), rect2.getY() + rect2.getHeight());


        return new DoubleRect(minX, minY, maxX - minX, maxY - minY);
    }


    private static NodeCollection expandEdges(Node2 firstNode, boolean vertical)
    {
        return expandEdges(firstNode, null, vertical);
    }


    /**
     * Collects root plus the whole subtree below it; with allowedNodes the walk starts from those
     * nodes instead of root's children, so only their subtrees are taken.
     */
    private static NodeCollection expandEdges(Node2 root, NodeCollection allowedNodes, boolean vertical)
    {
        NodeCollection group = new NodeCollection(root);
        NodeCollection pending = allowedNodes == null ? new NodeCollection(sideIterator(root, vertical)) : new NodeCollection(allowedNodes);


        while(!pending.isEmpty())
        {
            Node2 node = pending.popNode();


            group.add(node);
            pending.appendAll(sideIterator(node, vertical));
        }
        return group;
    }


    /**
     * Overlapping boxes are united; disjoint ones are laid next to each other with the margin,
     * keeping first's corner. Example: (0,0,40,20) and (50,0,30,30) are side by side, giving width
     * 40+30+30 = 100 and height 30.
     */
    private static DoubleRect combineBounds(DoubleRect first, DoubleRect second)
    {
        if(first == null)
        {
            return second;
        }else if(DoubleRect.intersects(first, second))
        {
            return unionBounds(first, second);
        }else
        {
            double newWidth;
            double newHeight;
            // Boxes that do not overlap in x are put side by side; otherwise they are stacked,
            // adding the heights plus the margin.
            boolean sideBySide = (((first.getX() + first.getWidth()) <= second.getX()) || ((second.getX() + second.getWidth()) <= first.getX()));


            if(sideBySide)
            {
                newWidth = first.getWidth() + second.getWidth() + EDGE_MARGIN;
                newHeight = Math.max(first.getHeight(), second.getHeight());
            }else
            {
                newWidth = Math.max(first.getWidth(), second.getWidth());
                newHeight = first.getHeight() + second.getHeight() + EDGE_MARGIN;
            }
            return new DoubleRect(first.getX(), first.getY(), newWidth, newHeight);
        }
    }


    private static double areaOf(DoubleRect rect)
    {
        return rect.getWidth() * rect.getHeight();
    }


    /**
     * Lists the nodes reachable from the root through children, ignoring nodes the context filters
     * out; tryCompact visits them in this order.
     */
    private NodeCollection gatherNodes(AbstractGraphLayout pkg, boolean vertical)
    {
        GraphHider restorer = new GraphHider(pkg);


        // Filtered nodes are hidden only during the walk so that neither they nor anything reached
        // only through them is collected.
        groupLayouter.hideFiltered(pkg, restorer);


        Node2 root = findRoot(pkg, vertical);


        NodeCollection seeds = new NodeCollection();
        seeds.add(root);
        NodeCollection xpand = new NodeCollection();


        while(!seeds.isEmpty())
        {
            Node2 node = seeds.popNode();
            xpand.push(node);


            seeds.appendAll(sideIterator(node, vertical));
        }


        restorer.restoreAll();
        return xpand;
    }


    /**
     * Sums the margins of every node reached by following guide.next from node, skipping those in
     * exclude; in mode 0 all four sides stay 0.
     */
    private Insets computeShift(Node2 node, Guide guide, Set exclude)
    {
        double top    = 0.0D;
        double bottom = 0.0D;
        double left   = 0.0D;
        double right  = 0.0D;


        if(groupLayouter.getLayoutMode() != 0)
        {
            for(Node2 neighbor = guide.next(node);
                neighbor != null;
                neighbor = guide.next(neighbor))
            {
                Object info = elementMap.getKey(neighbor);


                // A node is resolved through its key first and falls back to the node stored in
                // its info when the key maps to nothing.
                Node2 adjacent = elementMap.getNodeFor(info) == null ?
                        elementMap.getNodeInfo(neighbor).getNode() :
                        elementMap.getNodeFor(info);


                if(exclude == null || !exclude.contains(adjacent))
                {
                    Insets margins = groupLayouter.getMargins(elementMap.getKey(adjacent));


                    top    += margins.top;
                    bottom += margins.bottom;
                    left   += margins.left;
                    right  += margins.right;
                }
            }
        }
        // Insets take top, left, bottom, right in that order, unlike the sums above.
        return new Insets(top, left, bottom, right);
    }


    /**
     * Gathers the nodes reached along the guide from node, resolved as in computeShift; empty for
     * a null node or mode 0.
     */
    private Set collectNeighbors(Node2 node, Guide guide)
    {
        HashSet neighbors = new HashSet();


        if(node != null && groupLayouter.getLayoutMode() != 0)
        {
            for(Node2 adjacent = guide.next(node);
                adjacent != null;
                adjacent = guide.next(adjacent))
            {
                Object info = elementMap.getKey(adjacent);


                neighbors.add(elementMap.getNodeFor(info) == null ?
                        elementMap.getNodeInfo(adjacent).getNode() :
                        elementMap.getNodeFor(info));
            }
        }


        return neighbors;
    }


    /**
     * Widens the box on all four sides; example: (10,10,100,50) with left 5, right 5, top 2,
     * bottom 3 becomes (5,8,110,55).
     */
    private static DoubleRect growBounds(DoubleRect rect, Insets margins)
    {
        return new DoubleRect(rect.getX() - margins.left, rect.getY() - margins.top, rect.getWidth() + margins.left + margins.right, rect.getHeight() + margins.top + margins.bottom);
    }


    /**
     * Both sides are compared separately with the tile bounds; area plays no part.
     */
    private boolean fitsWithin(DoubleRect rect)
    {
        Bounds innerBounds = groupLayouter.getTileBounds();
        double width       = innerBounds.getWidth();
        double height      = innerBounds.getHeight();


        return rect.getWidth() <= width && rect.getHeight() <= height;
    }


    /**
     * Children of a node in the pass direction.
     */
    private static NodeCursor sideIterator(Node2 node, boolean vertical)
    {
        return vertical ? node.successors() : node.predecessors();
    }


    /**
     * Number of children in the pass direction.
     */
    private static int sideIndex(Node2 node, boolean vertical)
    {
        return vertical ? node.outDegree() : node.inDegree();
    }


    /**
     * True when the node has a parent in the pass direction, despite the name.
     */
    private static boolean hasNeighbor(Node2 node, boolean vertical)
    {
        return (vertical ? node.inDegree() : node.outDegree()) > 0;
    }


    /**
     * The root of the tree in the side direction: the first node without an edge to a parent, or
     * the first node if every node has one.
     */
    private static Node2 findRoot(AbstractGraphLayout tree, boolean vertical)
    {
        for(NodeCursor nc = tree.getNodeCursor(); nc.ok(); nc.next())
        {
            if(!hasNeighbor(nc.node(), vertical))
            {
                return nc.node();
            }
        }
        return tree.firstNode();
    }


    /**
     * The edge to the parent, the first one when there are several.
     */
    private static Edge sideEdge(Node2 node, boolean vertical)
    {
        return vertical ? node.firstInEdge() : node.firstOutEdge();
    }


    /**
     * The parent node, or null for a root.
     */
    private static Node2 nextNode(Node2 node, boolean vertical)
    {
        return vertical ?
                (node.inDegree() > 0 ? node.firstInEdge().source() : null) :
                (node.outDegree() > 0 ? node.firstOutEdge().target() : null);
    }


    /**
     * Returns true once the graph is empty; each false return may still have cut frames and
     * removed their nodes, which compactPass uses to tell progress.
     */
    private boolean tryCompact(AbstractGraphLayout pkg, boolean vertical)
    {
        groupLayouter.arrange(pkg);


        // A single node is accepted even when it does not fit, so the loop cannot stall on it.
        if(groupLayouter.fits(pkg) || pkg.numberOfNodes() == 1)
        {
            result.add(buildWith(pkg, pkg.getNodeCursor(), false));
            return true;
        }


        NodeCollection sources = gatherNodes(pkg, vertical);
        NodeCollection  overlaps   = new NodeCollection();
        IntMap boxMap     = Maps.createMap();
        Node2 source = null;
        Guide guide = new Guide(pkg);


        for(NodeCursor items = sources.nodes(); items.ok(); items.next())
        {
            Node2 item = items.node();


            // Nodes on the guide get no box, so their parents are never boxed in this round.
            if(guide.contains(item))
            {
                continue;
            }


            DoubleRect itemBox = ItemKey.getBox(pkg, item);


            NodeCursor neighbors = sideIterator(item, vertical);
            DoubleRect combined = itemBox;


            // an item is only boxed once all its neighbours have a box
            while(neighbors.ok())
            {
                DoubleRect neighborBox = (DoubleRect) boxMap.get(neighbors.node());


                // A child without a box stops the item; because overlap items are stored with a
                // null box, no ancestor of an overlap gets a box either.
                if(neighborBox == null)
                {
                    combined = null;
                    break;
                }


                combined = unionBounds(combined, neighborBox);


                neighbors.next();
            }


            if(combined != null)
            {
                Insets shift = computeShift(item, guide, null);
                // A subtree whose box with margins exceeds the tile goes to overlaps for the merge
                // steps below.
                if(!fitsWithin(growBounds(combined, shift)))
                {
                    overlaps.add(item);
                    boxMap.set(item, null);
                }else
                {
                    // Margins along the parent's guide chain are left out of the stored box,
                    // unless that chain yields no nodes.
                    Set neighborSet = collectNeighbors(nextNode(item, vertical), guide);


                    DoubleRect mergedBox = growBounds(combined, neighborSet.isEmpty() ? shift : computeShift(item, guide, neighborSet));


                    boxMap.set(item, mergedBox);
                    // The first boxed item is the initial pick; later items replace it only if
                    // they have children and a larger box area.
                    if(source == null)
                    {
                        source = item;
                    }else if(sideIndex(item, vertical) > 0 && areaOf((DoubleRect) boxMap.get(source)) < areaOf(mergedBox))
                    {
                        source = item;
                    }
                }
            }
        }


        // mergeOverlaps is tried only with an expansion count of 0; compactGroup runs when it made
        // no frame or whenever the count is positive.
        boolean spanned = groupLayouter.getExpansionCount() == 0 ?
                mergeOverlaps(pkg, overlaps, boxMap, vertical) : false;


        if(!spanned || groupLayouter.getExpansionCount() > 0)
        {
            spanned = compactGroup(pkg, overlaps, boxMap, vertical);
        }


        // Last resort: cut the subtree of the chosen source, extended by up to the expansion count
        // of its ancestors.
        if(!spanned && source != null)
        {
            NodeCollection chain = expandEdges(source, vertical);
            boolean makeRightChild = false;


            // A leaf with a parent is swapped for that parent, which joins the chain, and one
            // fewer ancestor is taken.
            if(sideIndex(source, vertical) == 0 && hasNeighbor(source, vertical))
            {
                source = nextNode(source, vertical);
                chain.add(source);
                makeRightChild = true;
            }


            // A root with exactly one child leaves no parent behind, so it is not joined back and
            // is removed with its subtree.
            boolean onlySubtreeEdge = !hasNeighbor(source, vertical) && sideIndex(source, vertical) == 1;
            boolean addForeignEdge = groupLayouter.isForeignEdgeEnabled() && !onlySubtreeEdge;
            // Example: count 2 gives parent and grandparent; after a leaf swap count 0 gives -1,
            // and chain returns an empty collection.
            NodeCollection xpand = chain(source, makeRightChild ?
                    groupLayouter.getExpansionCount() - 1 :
                    groupLayouter.getExpansionCount(), vertical);
            AbstractGraphLayout frame = buildSpan(pkg, chain, xpand, false);
            Node2 root = findRoot(frame, vertical);
            Node2 head = root;


            // Each ancestor is joined to head, and head then moves to its first child in the
            // frame, walking down one level per ancestor.
            for(NodeCursor rest = xpand.nodes(); rest.ok(); rest.next())
            {
                groupLayouter.joinNodes(head, rest.node());
                head = sideIterator(head, vertical).node();
            }


            boolean sibling = !xpand.isEmpty();
            Node2 joint = null;


            if(addForeignEdge)
            {
                // For chains longer than two nodes a sibling is made in the remaining graph and
                // linked between source and head.
                if(chain.size() > 2)
                {
                    groupLayouter.joinNodes(head, source);
                    joint = groupLayouter.createSibling(pkg, head);
                    applyEdgeLayouter(pkg, joint, source, head, vertical);
                }else
                {
                    NodeInfo otherNode = elementMap.getNodeInfo(source);


                    // Only a kind-0 source passes its info to head and is joined to it.
                    if(otherNode.getKind() == 0)
                    {
                        groupLayouter.assignInfo(head, otherNode);
                        groupLayouter.joinNodes(source, head);
                    }


                    applyEdgeLayouter(frame, groupLayouter.createSibling(frame, source), head, source, vertical);
                    sibling = true;
                }
            }else if(!onlySubtreeEdge)
            {
                groupLayouter.joinNodes(head, source);
            }


            if(groupLayouter.getLayoutMode() != 0)
            {
                groupLayouter.prepareLayout(frame);
            }


            // Frames with ancestors or a sibling are arranged and trimmed from the top until they
            // fit.
            if(sibling)
            {
                groupLayouter.arrange(frame);


                Node2 first = root;
                // Below 20 edges the context arranges again after each removal; larger frames use
                // PartitionLayouter, which does nothing in mode 0.
                boolean fewEdges = frame.numberOfEdges() < 20;


                // remove chain nodes one by one until the frame fits
                for(int i = 0; i < xpand.size() && !groupLayouter.fits(frame); i++)
                {
                    Node2 tmp = sideIterator(first, vertical).node();
                    frame.removeNode(first);


                    if(fewEdges)
                    {
                        groupLayouter.arrange(frame);
                    }else
                    {
                        applyLayout(frame);
                    }
                    first = tmp;
                }


                // If trimming did not help, the frame is rebuilt from the chain alone, and an
                // existing joint is replaced by a new sibling linked to that frame's root.
                if(!groupLayouter.fits(frame) && (!addForeignEdge || joint != null))
                {
                    frame = buildFrom(pkg, chain, false);


                    if(joint != null)
                    {
                        pkg.removeNode(joint);


                        Node2 sibling2 = findRoot(frame, vertical);
                        groupLayouter.joinNodes(sibling2, source);
                        applyEdgeLayouter(pkg, groupLayouter.createSibling(pkg, sibling2), source, sibling2, vertical);
                    }


                    groupLayouter.prepareLayout(frame);
                    applyLayout(frame);
                }
            }else
            {
                applyLayout(frame);
            }


            result.add(frame);
            groupLayouter.register(frame);


            // source stays in the graph when it has a parent to carry the link to the cut;
            // otherwise it goes with the rest.
            for(NodeCursor nodeCursor = chain.nodes(); nodeCursor.ok(); nodeCursor.next())
            {
                Node2 removed = nodeCursor.node();


                if(!onlySubtreeEdge && removed == source)
                {
                    continue;
                }
                pkg.removeNode(removed);
            }
        }


        groupLayouter.cleanup(pkg);


        guide.dispose();


        return pkg.numberOfNodes() == 0;
    }


    /**
     * For each overlap item, collects children in box order while their combined boxes plus
     * margins fit, and merges them through mergeSide; after the first successful merge later items
     * only compute their fits.
     */
    private boolean compactGroup(AbstractGraphLayout pkg, NodeCollection overlaps, IntMap boxMap, boolean vertical)
    {
        boolean spanned = false;


        Guide guide = new Guide(pkg);


        for(NodeCursor items = overlaps.nodes(); items.ok(); items.next())
        {
            Node2 item = items.node();
            Insets shift = computeShift(item, guide, null);
            DoubleRect combined = null;
            NodeCollection fitting = new NodeCollection();


            // neighbours are taken in sorted order as long as their boxes still fit
            for(NodeCursor neighbors = combineBoundsAt(item, boxMap, vertical); neighbors.ok(); neighbors.next())
            {
                Node2 neighbor = neighbors.node();
                DoubleRect candidate = combineBounds(combined, (DoubleRect) boxMap.get(neighbor));


                if(fitsWithin(growBounds(candidate, shift)))
                {
                    fitting.add(neighbor);
                    combined = candidate;
                }
            }


            if(!fitting.isEmpty() && !spanned)
            {
                spanned = mergeSide(pkg, item, fitting, vertical);
                fitting.clearNodes();
            }
        }
        guide.dispose();


        return spanned;
    }


    /**
     * Puts source, the given children's subtrees and up to the expansion count of ancestors into
     * one frame; returns false and changes nothing when the frame does not fit.
     */
    private boolean mergeSide(AbstractGraphLayout host, Node2 source, NodeCollection group, boolean vertical)
    {
        boolean merged = false;
        boolean onlySubtreeEdge     = !hasNeighbor(source, vertical) && sideIndex(source, vertical) == 1;
        boolean addForeigndEdge = groupLayouter.isForeignEdgeEnabled() && !onlySubtreeEdge;
        NodeCollection xpand        = expandEdges(source, group, vertical);
        boolean thisEdgeIsLonely = addForeigndEdge && xpand.size() == 2;


        // Example: with foreign edges on, source plus one leaf child gives size 2 and is refused;
        // a source alone gives size 1.
        if(thisEdgeIsLonely || xpand.size() < 2)
        {
            return false;
        }


        NodeCollection expanded = chain(source, groupLayouter.getExpansionCount(), vertical);
        AbstractGraphLayout frame   = buildSpan(host, xpand, expanded, false);
        Node2       root  = findRoot(frame, vertical);
        Node2       head  = root;


        for(NodeCursor xitem = expanded.nodes();
            xitem.ok();
            xitem.next())
        {
            groupLayouter.joinNodes(head, xitem.node());
            head = sideIterator(head, vertical).node();
        }


        boolean opend = false;


        if(!onlySubtreeEdge)
        {
            groupLayouter.joinNodes(head, source);
            opend = true;
        }


        if(groupLayouter.getLayoutMode() != 0)
        {
            groupLayouter.prepareLayout(frame);
        }


        groupLayouter.arrange(frame);


        Node2 first = root;


        // Removes top ancestors without arranging again, at most one per ancestor, stopping as
        // soon as the frame fits.
        for(int cost = 0; cost < expanded.size(); cost++)
        {
            boolean valid = groupLayouter.fits(frame);


            if(!valid)
            {
                Node2 tmp = sideIterator(first, vertical).node();
                frame.removeNode(first);
                first = tmp;
            }else
            {
                break;
            }
        }


        if(groupLayouter.fits(frame))
        {
            result.add(frame);
            groupLayouter.register(frame);
            merged = true;


            for(NodeCursor xitem = xpand.nodes();
                xitem.ok(); xitem.next())
            {
                Node2 removed = xitem.node();


                if(opend && removed == source)
                {
                    continue;
                }
                host.removeNode(removed);
            }


            // The new sibling takes source's location and is linked between source and the frame's
            // lowest joined node.
            if(groupLayouter.isForeignEdgeEnabled() && opend)
            {
                Node2 sibling = groupLayouter.createSibling(host, head);
                host.setLocation(sibling, host.getLocation(source));
                applyEdgeLayouter(host, sibling, source, head, vertical);
            }
        }


        return merged;
    }


    /**
     * Links source and target through edgeGroup; when vertical is false the edge is turned so it
     * ends at edgeGroup.
     */
    private Edge applyEdgeLayouter(AbstractGraphLayout pkg, Node2 edgeGroup, Node2 source, Node2 target, boolean vertical)
    {
        Edge edge = groupLayouter.linkNodes(pkg, edgeGroup, source, target);


        if(!vertical && edge.target() != edgeGroup)
        {
            pkg.reverseEdge(edge);
        }


        return edge;
    }


    /**
     * For each overlap item, tries to cut the subtree of its first child in box order into its own
     * frame, leaving linked group nodes on both sides of the cut.
     */
    private boolean mergeOverlaps(AbstractGraphLayout pkg, NodeCollection overlaps, IntMap boxMap, boolean vertical)
    {
        boolean spanned = false;


        Guide guide = new Guide(pkg);
        NodeCursor elemIter = overlaps.nodes();


        while(elemIter.ok())
        {
            // contact is the first child in box order, or null when the cursor yields none; a
            // subtree of one node is not cut.
            Node2 contact = combineBoundsAt(elemIter.node(), boxMap, vertical).node();
            NodeCollection preceding = contact == null ? null : expandEdges(contact, vertical);


            if(contact != null && preceding.size() > 1)
            {
                AbstractGraphLayout frame = buildFrom(pkg, preceding, false);
                Node2 head  = findRoot(frame, vertical);
                Edge relation      = sideEdge(contact, vertical);
                EdgeInfo groupKey  = elementMap.getEdgeInfo(relation);
                // The parent edge is fetched again by the id in its info and used for both new
                // links.
                Edge PredecessorEdge = elementMap.getEdge(groupKey.getId());


                Node2 target = nextNode(contact, vertical);
                Node2 edgeGroup = groupLayouter.createGroupNode(frame, new EdgeGroup(relation), target);


                // Inside the frame a group node for the parent is attached above the subtree root.
                groupLayouter.attachEdge(frame, edgeGroup, head, PredecessorEdge, vertical);


                if(groupLayouter.getLayoutMode() != 0)
                {
                    groupLayouter.prepareLayout(frame);
                }


                groupLayouter.arrange(frame);


                if(groupLayouter.fits(frame))
                {
                    result.add(frame);
                    groupLayouter.register(frame);
                    spanned = true;


                    // In the remaining graph a group node for contact hangs under the parent,
                    // attached with the direction flag flipped.
                    Node2 newNode = groupLayouter.createGroupNode(pkg, new EdgeGroup(relation), contact);
                    groupLayouter.attachEdge(pkg, newNode, target, PredecessorEdge, !vertical);


                    NodeInfo nInfo = elementMap.getNodeInfo(newNode);
                    NodeInfo gInfo = elementMap.getNodeInfo(edgeGroup);


                    // The two group nodes record each other's ids so the cut can be followed from
                    // either frame.
                    groupLayouter.connect(gInfo, nInfo.getId());
                    groupLayouter.connect(nInfo, gInfo.getId());


                    for(NodeCursor removed = preceding.nodes(); removed.ok(); removed.next())
                    {
                        pkg.removeNode(removed.node());
                    }
                }
            }


            elemIter.next();
        }
        guide.dispose();


        return spanned;
    }


    /**
     * Lists up to amount ancestors of source, nearest first, stopping at a root; zero or a
     * negative amount returns an empty collection.
     */
    private static NodeCollection chain(Node2 source, int amount, boolean vertical)
    {
        NodeCollection append = new NodeCollection();


        for(Node2 end = source, next = null;
            amount-- > 0 && hasNeighbor(end, vertical);
            end = next)
        {
            next = nextNode(end, vertical);
            append.push(next);
        }


        return append;
    }


    /**
     * Runs only outside mode 0, with a fresh PartitionLayouter each time.
     */
    private void applyLayout(AbstractGraphLayout pkg)
    {
        if(groupLayouter.getLayoutMode() != 0)
        {
            new PartitionLayouter(PartitionLayouter.DEFAULT_STYLE).doLayout(pkg);
        }
    }


    /**
     * Children sorted by BoxComparator over the given boxes; the cursor runs over that sorted
     * copy.
     */
    private static NodeCursor combineBoundsAt(Node2 node, NodeMap boxes, boolean vertical)
    {
        NodeCollection neighbors = new NodeCollection(sideIterator(node, vertical));
        neighbors.sort(new BoxComparator(boxes));


        return neighbors.nodes();
    }


    /**
     * Both collections are put into one before copying; overlap between them depends on
     * NodeCollection.addAll.
     */
    private AbstractGraphLayout buildSpan(AbstractGraphLayout inner, NodeCollection group, NodeCollection expanded, boolean classic)
    {
        NodeCollection combined = new NodeCollection(group);
        combined.addAll(expanded);


        return buildWith(inner, combined.nodes(), classic);
    }


    private AbstractGraphLayout buildFrom(AbstractGraphLayout inner, NodeCollection group, boolean classic)
    {
        return buildWith(inner, group.nodes(), classic);
    }


    /**
     * Builds a frame: a copy of the listed nodes, minus nodes on the guide, made with the copy
     * factory the classic flag selects.
     */
    private AbstractGraphLayout buildWith(AbstractGraphLayout inner, NodeCursor group, boolean classic)
    {
        return (AbstractGraphLayout) (new GroupCoordinateOrder(groupLayouter.getCopyFactory(classic)).createCopy(inner, filterNodes(inner, group).nodes()));
    }


    /**
     * Consumes the cursor and keeps the nodes that are not on a Guide freshly made for the graph.
     */
    private NodeCollection filterNodes(AbstractGraphLayout pkg, NodeCursor group)
    {
        Guide guide = new Guide(pkg);
        NodeCollection coll = new NodeCollection();


        while(group.ok())
        {
            Node2 node = group.node();


            if(!guide.contains(node))
            {
                coll.add(node);
            }
            group.next();
        }
        guide.dispose();


        return coll;
    }


    /**
     * Gives other classes in the package the width times height area used to compare boxes here.
     */
    static double areaOfBox(DoubleRect rect)
    {
        return areaOf(rect);
    }
}
