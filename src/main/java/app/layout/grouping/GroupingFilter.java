/*
 * Finds hub nodes whose degree-one neighbours can be placed together, and turns each such
 * neighbour set into a group layouter. For each node with degree at least childCount - 1,
 * collectGroups sorts its eligible leaf neighbours by EdgeGroupKey. groupChains then keeps the
 * groups that are large enough and appends the hub to each. createEdges wraps every group
 * according to the grouping mode: mode 4 gives NodeGroupLayout, modes 3 and 8 give ParentLayout,
 * and any other mode gives SplitEdgeRouter.
 */
package app.layout.grouping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.core.LayoutFacade;
import layout.group.Guide;

/**
 * Internal filter class which collects groups of degree-one neighbors of a node for later placement.
 */
class GroupingFilter extends EdgeLayoutBase {
    
    /**
     * Set only in mode 4, from the slack data, and read by collectGroups to mark reversed groups.
     */
    private NodeMap weightMap;
    /**
     * groupChains uses childCount - 1 as its threshold and throws if that is below 2, so
     * childCount must be at least 3.
     */
    private int childCount;

    GroupingFilter(LayoutFacade lm, IntMap ownerMap) {
        super(lm, ownerMap);
        childCount = lm.getChildCount();
    }
    
    List createEdges(AbstractGraphLayout algorithmGraph) {
        byte mode = layoutGraph.getGroupingMode();
        boolean horizontal = mode == 4;
        NodeMap lwm = horizontal ? algorithmGraph.getData(LayoutFacade.EDGE_SLACK_KEY) : null;
        weightMap = lwm;
        // For example, a childCount of 4 means a hub needs degree 3 or more, and a group needs at
        // least 3 leaves.
        ArrayList nfl = groupChains(algorithmGraph, childCount - 1, horizontal);
        ArrayList nll = new ArrayList();
        for (Iterator nit = nfl.iterator(); nit.hasNext();) {
            NodeCollection rl = (NodeCollection) nit.next();
            AbstractGroupLayouter el;
            if (horizontal) {
                el = new NodeGroupLayout(rl, algorithmGraph, layoutGraph);
            } else if (mode == 3 || mode == 8) {
                el = new ParentLayout(rl, algorithmGraph, layoutGraph);
            } else {
                el = new SplitEdgeRouter(rl, algorithmGraph, layoutGraph);
            }
            nll.add(el);
        }
        return nll;
    }
    
    /**
     * When the facade is disabled every neighbour gets NO_VALUE, so the ID part of the group key
     * never separates neighbours.
     */
    protected Object valueOrDefault(Node2 n) {
        if (!layoutGraph.isEnabled()) {
            return NO_VALUE;
        }
        return super.valueOrDefault(n);
    }
    
    private ArrayList groupChains(AbstractGraphLayout graph, int minChild, boolean horizontal) {
        if (minChild < 2) {
            throw new IllegalArgumentException("Minimum child count must be greater than or equal to 2");
        }
        Guide dg = new Guide(graph);
        ArrayList result = new ArrayList();
        for (NodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
            Node2 n = nc.node();
            // A node of lower degree cannot have minChild leaf neighbours, so it is skipped.
            if (n.degree() < minChild) {
                continue;
            }
            // In horizontal mode the hub need not be drawn or unblocked; the && binds tighter than
            // the ||.
            if (horizontal || isDrawn(n) && !dg.isBlocked(n)) {
                NodeCollection[] groups = collectGroups(n, dg, horizontal);
                for (int i = 0; i < groups.length; i++) {
                    // Size is checked before the hub is added, so only leaves count; with a
                    // minChild of 3, a group of 2 leaves is dropped.
                    if ((groups[i].size()) < minChild) {
                        continue;
                    }
                    groups[i].add(n);
                    result.add(groups[i]);
                }
            }
        }
        // Called once all nodes are scanned.
        dg.finish();
        return result;
    }
    
    private NodeCollection[] collectGroups(Node2 source, Guide dg, boolean horizontal) {
        ArrayList classKeys = new ArrayList();
        HashMap result = new HashMap();
        Node2 sourceGroup = dg.groupOf(source);
        for (EdgeCursor ec = source.edgeCursor(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            Node2 n = e.opposite(source);
            // A neighbour qualifies only if it is a leaf, is unblocked, sits in the hub's group,
            // has the same directedness and is drawn.
            if (n.degree() != 1 || dg.isBlocked(n) || dg.groupOf(n) != sourceGroup || !sameDirectedness(n, source)
                    || !isDrawn(n)) {
                continue;
            }
            boolean reversed = horizontal && weightMap != null && weightMap.getDouble(e) != 0;
            Object nodeId = valueOrDefault(n);
            // Neighbours with equal keys share one collection, and classKeys records the order in
            // which keys first appear.
            EdgeGroupKey key = new EdgeGroupKey(source, e, nodeId, reversed);
            if (!result.containsKey(key)) {
                result.put(key, new NodeCollection(n));
                classKeys.add(key);
            } else {
                ((NodeCollection) result.get(key)).add(n);
            }
        }
        // outside horizontal mode only the largest group is kept
        if (!horizontal && classKeys.size() > 1) {
            // Only the largest group is returned; because the test is strict, ties go to the key
            // seen first, so sizes 2, 4, 4 keep the first 4.
            NodeCollection[] glArray = new NodeCollection[1];
            int max = 0;
            for (int i = 0; i < classKeys.size(); i++) {
                NodeCollection group = (NodeCollection) result.get(classKeys.get(i));
                if (group.size() > max) {
                    max = group.size();
                    glArray[0] = group;
                }
            }
            return glArray;
        }
        // Groups come back in first-seen key order; a hub with no qualifying leaves yields an
        // empty array.
        NodeCollection[] glArray = new NodeCollection[classKeys.size()];
        for (int i = 0; i < classKeys.size(); i++) {
            glArray[i] = (NodeCollection) result.get(classKeys.get(i));
        }
        return glArray;
    }

}
