package family.layout;

import java.util.ArrayList;

import s.D.rZ;
import s.D.sL;
import s.D.se;
import s.D.sp;
import app.graph.NodeCursor;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.Edge;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.IntMap;
import app.util.Maps;
import s.r.q;

/**
 * Arranges the nodes of one graph per doLayout call in a single ordered row of FAMILY nodes and
 * individuals. FAMILY nodes that cannot stay next to their members are moved below the row, and
 * their edges are rerouted to them.
 */
class FamilyTreeLayout implements se {
    private final T outer;
    private ValueOrderComparator comparator;
    private IntMap nodeBounds;
    private boolean compact;
    
    private FamilyTreeLayout(T outer) {
        this.outer = outer;
        compact = false;
        nodeBounds = Maps.n();
        comparator = new ValueOrderComparator(this, nodeBounds, T.s(outer));
    }

    /**
     * The IntermediateLayouter argument is never read; it only selects this constructor.
     */
    FamilyTreeLayout(T outer, IntermediateLayouter accessTag) {
        this(outer);
    }
    
    public boolean getCompact() {
        return compact;
    }
    
    public void setCompact(boolean compact) {
        this.compact = compact;
    }
    
    public boolean canLayout(sp currentGraph) {
        return true;
    }
    
    public void doLayout(sp currentGraph) {
        if(currentGraph.D() == 1) {
            return;
        }
        // Shortcut instead of the row layout: one individual is stacked above one family. It
        // applies only when D() is 2, T.s_7(outer) holds, and r_3() and s_8() both map below 2 in
        // T.n_15(outer).
        if(currentGraph.D() == 2 && T.s_7(outer) &&
                T.n_15(outer).getInt(currentGraph.r_3()) < 2 &&
                T.n_15(outer).getInt(currentGraph.s_8()) < 2) {
            Node2 individual = null;
            Node2 family = null;
            Node2 n;
            // If several nodes share a kind, the last one met wins.
            for(NodeCursor nc = currentGraph.n_18(); nc.n_7(); nc.X()) {
                n = nc.n_9();
                if(!"FAMILY".equals(currentGraph.n_4(
                        "y.layout.genealogy.FamilyTreeLayouter.DP_KEY_FAMILY_TYPE").get(n))) {
                    individual = n;
                } else {
                    family = n;
                }
            }
            // Both kinds must be found; otherwise the general row layout below runs.
            if(individual != null && family != null) {
                rZ bb = currentGraph.n_9(individual);
                rZ fb = currentGraph.n_9(family);
                // Both x values are minus half of r(), which lines the two up on x = 0; r() = 60
                // gives -30. The family sits lower by bb.n_7() plus T.s_8(outer).
                bb.r(-bb.r() / 2.0, 0.0);
                fb.r(-fb.r() / 2.0, bb.n_7() + T.s_8(outer));
                for(EdgeCursor ec = family.s_6(); ec.n_7(); ec.X()) {
                    Edge e = ec.n_6();
                    sL eb = currentGraph.n_10(e);
                    eb.n();
                    eb.s(new q(0.0, 0.0));
                    eb.n(new q(0.0, 0.0));
                }
                // The stored entry is replaced, not edited: D, r and A are kept, and the third
                // value becomes minus the spacing and the family's n_7().
                s.r.x b = (s.r.x) T.r(outer).get(individual);
                s.r.x nb = new s.r.x(b.D, b.r, -T.s_8(outer) -
                        currentGraph.n_9(family).n_7(), b.A);
                T.r(outer).n(individual, nb);
                return;
            }
        }
        NodeCollection ncOrdered = new NodeCollection();
        NodeCollection ncRoots;
        NodeCollection ncFamilies;
        // Compact mode orders every node by currentGraph.s_13; otherwise the order grows outward
        // from one root individual.
        if(compact) {
            ncOrdered.n(currentGraph.n_18());
            ncOrdered.sort(new NodeOrderComparator(this, currentGraph));
        } else {
            ncRoots = new NodeCollection();
            ncFamilies = new NodeCollection();
            // split the nodes into individuals and families
            for(NodeCursor nc = currentGraph.n_18(); nc.n_7(); nc.X()) {
                Node2 n = nc.n_9();
                if(!"FAMILY".equals(currentGraph.n_4(
                        "y.layout.genealogy.FamilyTreeLayouter.DP_KEY_FAMILY_TYPE").get(n))) {
                    ncRoots.add(n);
                } else {
                    ncFamilies.add(n);
                }
            }
            // the individual with the most families becomes the root
            Node2 root = null;
            int maxDegree = 0;
            for(int i = 0; i < ncRoots.size(); i++) {
                Node2 n = (Node2) ncRoots.get(i);
                // Strictly greater, so on ties the first individual met stays the root.
                if(n.r_5().n_4() > maxDegree) {
                    maxDegree = n.r_5().n_4();
                    root = n;
                }
            }
            // The root leaves ncRoots so placeChildren cannot insert it a second time.
            ncRoots.remove(root);
            ncOrdered.add(root);
            placeChildren(ncRoots, ncFamilies, ncOrdered, root);
        }
        // From here on the names are swapped: ncRoots collects FAMILY nodes and ncFamilies
        // collects individuals.
        ncRoots = new NodeCollection();
        ncFamilies = new NodeCollection();
        rZ bb;
        // place all nodes side by side in their order
        ArrayList al = new ArrayList();
        int index;
        int width = 0;
        double maxHeight = 0;
        double minHeight = Double.MAX_VALUE;
        for(int i = 0; i < ncOrdered.size(); i++) {
            Node2 n = (Node2) ncOrdered.get(i);
            bb = currentGraph.n_9(n);
            if("FAMILY".equals(currentGraph.n_4(
                    "y.layout.genealogy.FamilyTreeLayouter.DP_KEY_FAMILY_TYPE").get(n))) {
                ncRoots.add(n);
                // al holds each FAMILY node's index in ncOrdered, parallel to ncRoots; the two
                // lists shrink together below.
                al.add(new Integer(i));
                // Each family slot is at least T.n_16(outer) wide. With n_16 = 40 and r() = 20,
                // the offset is 10 and the slot is 40; with r() = 60, the offset is 15 and the
                // slot is 90.
                bb.r(width + Math.max((T.n_16(outer) - bb.r()) / 2,
                        bb.r() / 4.0), -bb.n_7() / 2.0);
                width += Math.max(bb.r() * 1.5, T.n_16(outer));
            } else {
                ncFamilies.add(n);
                // Only individuals update these; with none they stay MAX_VALUE and 0.
                minHeight = Math.min(bb.n_7(), minHeight);
                maxHeight = Math.max(bb.n_7(), maxHeight);
                bb.r(width, -bb.n_7() / 2.0);
                width += bb.r();
            }
        }
        // Mode 1 gives y = -(n_7() - minHeight/2). With minHeight 40 and n_7() 60 that is -40, so
        // y + n_7() is 20 for every box. Other nonzero modes give y = -20 for all.
        if(T.n_17(outer) != 0) {
            for(int i = 0; i < ncFamilies.size(); i++) {
                bb = currentGraph.n_9(ncFamilies.get(i));
                if(T.n_17(outer) == 1) {
                    bb.r(bb.s_6(), -(bb.n_7() - minHeight / 2.0));
                } else {
                    bb.r(bb.s_6(), -minHeight / 2.0);
                }
            }
        }
        // families next to their members keep direct edges, the others are marked
        // for placement below the individuals
        int[] coordX = new int[ncOrdered.size()];
        // Starting at -2 keeps the first family from matching pos - 1. The && then never reads
        // coordX[prevX] with a negative index.
        int prevX = -2;
        for(int i = 0; i < ncRoots.size(); i++) {
            Node2 n = (Node2) ncRoots.get(i);
            int pos = ((Integer) al.get(i)).intValue();
            // A family moves below if T.r_5(outer) holds, or if the family just before it stayed
            // in the row. It also moves if any s_7() neighbour is more than two places away.
            boolean place = T.r_5(outer) || prevX == pos - 1 && coordX[prevX] == 0;
            if(!place) {
                for(NodeCursor nc = n.s_7(); nc.n_7(); nc.X()) {
                    index = ncOrdered.indexOf(nc.n_9());
                    if(Math.abs(index - pos) > 2) {
                        place = true;
                        break;
                    }
                }
            }
            if(place) {
                coordX[pos] = 1;
            } else {
                q centerPort = new q(0.0, 0.0);
                for(EdgeCursor ec = n.s_6(); ec.n_7(); ec.X()) {
                    Edge e = ec.n_6();
                    sL eb = currentGraph.n_10(e);
                    eb.n();
                    if(T.n_17(outer) == 0) {
                        eb.s(centerPort);
                    } else {
                        rZ ef = currentGraph.n_9(e.n_6());
                        q eport;
                        eport = new q(ef.s_6() + ef.r() / 2.0, 0.0);
                        currentGraph.n(e, eport);
                    }
                    eb.n(centerPort);
                }
                // Families kept in the row leave al and ncRoots, so afterwards both hold only the
                // families below. The i-- revisits the shifted index.
                al.remove(i);
                ncRoots.remove(i);
                i--;
            }
            prevX = pos;
        }
        // This is the row's lower bound per mode. With min 40 and max 60 it is 30 (0), 20 (1) and
        // 40 (-1).
        double treeHeight = maxHeight / 2.0;
        if(T.n_17(outer) == 1) {
            treeHeight = minHeight / 2.0;
        } else if(T.n_17(outer) == -1) {
            treeHeight = maxHeight - minHeight / 2.0;
        }
        double maxY = treeHeight;
        Node2 root;
        for(index = 0; index < ncRoots.size(); index++) {
            Node2 n = (Node2) ncRoots.get(index);
            int l = ((Integer) al.get(index)).intValue();
            // cx counts moved families between this family and its furthest member, including
            // itself, so any member makes it at least 1.
            int cx = 0;
            for(NodeCursor nc = n.s_7(); nc.n_7(); nc.X()) {
                int r = ncOrdered.indexOf(nc.n_9());
                int min = Math.min(l, r);
                int max = Math.max(l, r);
                int max2 = 0;
                for(int i = min; i <= max; i++) {
                    max2 += coordX[i];
                }
                cx = Math.max(max2, cx);
            }
            bb = currentGraph.n_9(n);
            // With spacing 20, n_7() 30 and treeHeight 30, cx = 1 gives 50 and cx = 2 gives 100.
            double yp = treeHeight + T.s_8(outer) + (T.s_8(outer) + bb.n_7()) * (cx - 1);
            bb.r(bb.s_6(), yp);
            maxY = Math.max(maxY, yp + bb.n_7());
        }
        for(index = 0; index < ncFamilies.size(); index++) {
            root = (Node2) ncFamilies.get(index);
            int l = ncOrdered.indexOf(root);
            int y = 0;
            EdgeGroup eg = new EdgeGroup();
            for(EdgeCursor ec = root.n_7(); ec.n_7(); ec.X()) {
                Edge e = ec.n_6();
                Node2 sn = e.s_4();
                // Only edges to moved families (coordX > 0) are rerouted.
                if(coordX[ncOrdered.indexOf(sn)] > 0) {
                    eg.add(e);
                    y++;
                }
            }
            if(y > 0) {
                // spread the edge ends over the node's width
                double IntMap = currentGraph.n_9(root).r() / (y + 1);
                int[] offsetIndex = new int[eg.size()];
                double[] spacing = new double[eg.size()];
                for(int i = 0; i < eg.size(); i++) {
                    offsetIndex[i] = ncOrdered.indexOf(((Edge) eg.get(i)).s_4()) - l;
                    if(offsetIndex[i] > 0) {
                        // Right-hand families drop below every left-hand offset. After ranking,
                        // nearer left families get the lower slots and nearer right families the
                        // higher ones. spacing[i] ends as x times one plus the number of edges
                        // ranked above it.
                        offsetIndex[i] -= ncOrdered.size() * 2;
                    }
                    spacing[i] = IntMap;
                    for(int EdgeGroup = 0; EdgeGroup < i; EdgeGroup++) {
                        if(offsetIndex[i] > offsetIndex[EdgeGroup]) {
                            spacing[EdgeGroup] = spacing[EdgeGroup] + IntMap;
                        } else {
                            spacing[i] = spacing[i] + IntMap;
                        }
                    }
                }
                for(int i = 0; i < eg.size(); i++) {
                    Edge e;
                    sL eb;
                    rZ rb1;
                    rZ rb2;
                    double fe;
                    double ne;
                    q p;
                    e = (Edge) eg.get(i);
                    eb = currentGraph.n_10(e);
                    eb.n();
                    eb.n(new q(0.0, 0.0));
                    rb1 = currentGraph.n_9(root);
                    rb2 = currentGraph.n_9(e.s_4());
                    // Edges listed in T.n_18(outer) keep the middle instead of a spread slot.
                    if(T.n_18(outer).contains(e)) {
                        fe = rb1.r() / 2.0;
                    } else {
                        fe = spacing[i];
                    }
                    ne = rb2.D() + rb2.n_7() / 2.0;
                    p = new q(fe - rb1.r() / 2.0, 0.0);
                    eb.s(p);
                    eb.n(rb1.s_6() + fe, ne);
                }
            }
        }
        // The first individual in row order carries the row's adjustment. Mode 0 sets D to maxY -
        // treeHeight, and mode 1 sets n to treeHeight - maxY.
        root = (Node2) ncFamilies.get(0);
        s.r.x b = (s.r.x) T.r(outer).get(root);
        double pXL = b.D;
        double pYL = b.n;
        if(b != null && T.n_17(outer) == 0) {
            pXL = maxY - treeHeight;
        } else if(b != null && T.n_17(outer) == 1) {
            pYL = treeHeight - maxY;
        }
        T.r(outer).n(root, new s.r.x(pXL, b.r, pYL, b.A));
    }
    
    /**
     * Inserts the FAMILY nodes next to self around self in orderedList, places each not yet placed
     * other parent beside its family, then recurses into those parents. Removing nodes from
     * children and parents keeps each node placed once.
     */
    private void placeChildren(NodeCollection parents, NodeCollection children,
            NodeCollection orderedList, Node2 self) {
        NodeCollection populatedList = new NodeCollection();
        for(NodeCursor nc = self.r_5(); nc.n_7(); nc.X()) {
            Node2 n = nc.n_9();
            if(children.remove(n)) {
                // The comparator sorts by this descendant count first and by T.s(outer) on ties.
                int val = countDescendants(n, self, new NodeCollection(self));
                nodeBounds.n(n, val);
                populatedList.add(n);
            }
        }
        populatedList.sort(comparator);
        app.graph.NodeMap hm = self.n_5().n_4(
                "y.layout.genealogy.FamilyTreeLayouter.DP_KEY_FAMILY_TYPE");
        boolean getout = false;
        // A single family of a self that is last in the list goes to its right.
        if(populatedList.size() == 1 &&
                orderedList.indexOf(self) == orderedList.size() - 1) {
            getout = true;
        }
        // Modes 2 and 4 put every family on one side, chosen by whether self is MALE. Other
        // nonzero modes do this only for one family when the list holds just self. Everything else
        // alternates sides.
        if(T.s_9(outer) == 2 || T.s_9(outer) == 4) {
            for(int i = 0; i < populatedList.size(); i++) {
                boolean gender = !"MALE".equals(hm.get(self));
                if(gender != (T.s_9(outer) == 4)) {
                    orderedList.add(populatedList.get(i));
                } else {
                    orderedList.add(0, populatedList.get(i));
                }
            }
        } else if(!(T.s_9(outer) == 0 ||
                (orderedList.size() != 1 || populatedList.size() != 1))) {
            boolean gender = "MALE".equals(hm.get(self));
            if(gender == (T.s_9(outer) == 3)) {
                orderedList.add(populatedList.get(0));
            } else {
                orderedList.add(0, populatedList.get(0));
            }
        } else {
            // Even positions go before self and odd positions after it. Both sides grow outward,
            // so four families give F2 F0 S F1 F3.
            int iFirst = orderedList.indexOf(self);
            int iRest = orderedList.indexOf(self) + 1;
            for(int i = 0; i < populatedList.size(); i++) {
                if(i % 2 == 0 && !getout) {
                    orderedList.add(iFirst, populatedList.get(i));
                } else {
                    orderedList.add(iRest, populatedList.get(i));
                }
                iRest++;
            }
        }
        NodeCollection childList = new NodeCollection();
        for(int idx = 0; idx < populatedList.size(); idx++) {
            Node2 n = (Node2) populatedList.get(idx);
            boolean xxx = false;
            Node2 halfbrother = null;
            // halfbrother ends as the first neighbour other than self; xxx stays false if none
            // exists.
            for(NodeCursor nc = n.s_7(); nc.n_7(); nc.X()) {
                halfbrother = nc.n_9();
                if(halfbrother != self) {
                    xxx = true;
                    break;
                }
            }
            // an unplaced other parent goes next to the family, otherwise the
            // family moves to the position of its rightmost parent
            if(parents.remove(halfbrother)) {
                childList.add(halfbrother);
                // The other parent is placed on the far side of the family from self.
                if(orderedList.indexOf(self) > orderedList.indexOf(n)) {
                    orderedList.add(orderedList.indexOf(n), halfbrother);
                } else {
                    orderedList.add(orderedList.indexOf(n) + 1, halfbrother);
                }
            } else if(xxx) {
                int siblingIndex = 0;
                orderedList.remove(n);
                for(NodeCursor nc = n.s_7(); nc.n_7(); nc.X()) {
                    siblingIndex = Math.max(
                            orderedList.indexOf(nc.n_9()),
                            siblingIndex);
                }
                orderedList.add(siblingIndex, n);
            }
        }
        Node2 n;
        // Recursion starts only after all families of self are placed.
        for(int i = 0; i < childList.size(); i++) {
            n = (Node2) childList.get(i);
            placeChildren(parents, children, orderedList, n);
        }
    }
    
    /**
     * Counts start plus every family reached through unvisited individuals, skipping except. A
     * family with one other member who has one further family gives 2.
     */
    private int countDescendants(Node2 start, Node2 except, NodeCollection visited) {
        int sum = 1;
        Node2 n;
        for(NodeCursor nc = start.s_7(); nc.n_7(); nc.X()) {
            n = nc.n_9();
            if(n != except && visited.indexOf(n) == -1) {
                visited.add(n);
                for(NodeCursor nc2 = n.r_5(); nc2.n_7(); nc2.X()) {
                    Node2 next = nc2.n_9();
                    if(next != start) {
                        sum += countDescendants(next, n, visited);
                    }
                }
            }
        }
        return sum;
    }
}
