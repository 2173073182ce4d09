/*
 * Lays out one genealogy graph of individuals and family nodes as a single horizontal row.
 * Families that cannot stay between their partners drop to levels below the row. doLayout first
 * fixes a node order: in compact mode it sorts by current x, and otherwise it grows outward from
 * one individual through the recursive placeChildren, which uses countDescendants and
 * ValueOrderComparator to rank families. It then assigns x positions in that order, aligns the
 * individuals vertically, decides for each family whether it stays in the row, stacks the others
 * below and routes the edges from individuals to them. Settings are read from the owning
 * GenealogyLayout through its static accessors, and the last step writes an insets entry back into
 * it.
 */
package family.layout;

import java.util.ArrayList;

import app.layout.AbstractGraphLayout;
import app.layout.EdgeBends;
import app.layout.Keys;
import app.layout.NodeLayout;
import app.graph.NodeCursor;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.Edge;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.IntMap;
import app.util.Maps;
import app.geom.Insets;
import app.geom.Point2D2;

class FamilyTreeLayout implements Keys {
    private final GenealogyLayout outer;
    /**
     * Ranks the families of one individual by the count stored in nodeBounds and, on ties, by the
     * owner's order map; it is built once and shared by every placeChildren call.
     */
    private ValueOrderComparator comparator;
    /**
     * Per-family result of countDescendants, written by placeChildren just before sorting; the map
     * is never cleared, so an entry is overwritten when a family is counted again.
     */
    private IntMap nodeBounds;
    private boolean compact;
    
    private FamilyTreeLayout(GenealogyLayout outer) {
        this.outer = outer;
        compact = false;
        nodeBounds = Maps.createIntMap();
        // The comparator holds the live nodeBounds map, so counts written later by placeChildren
        // are visible to it.
        comparator = new ValueOrderComparator(this, nodeBounds, GenealogyLayout.getOrder(outer));
    }

    FamilyTreeLayout(GenealogyLayout outer, IntermediateLayouter accessTag) {
        this(outer);
    }
    
    public boolean getCompact() {
        return compact;
    }
    
    public void setCompact(boolean compact) {
        this.compact = compact;
    }
    
    public boolean canLayout(AbstractGraphLayout currentGraph) {
        return true;
    }
    
    public void doLayout(AbstractGraphLayout currentGraph) {
        // A single node keeps its current position, and no insets entry is touched.
        if(currentGraph.nodeCount() == 1) {
            return;
        }
        // Shortcut instead of the row layout: one individual is stacked above one family. It
        // applies only when the graph has two nodes, stacking is on, and both nodes have fewer than
        // two partner edges.
        if(currentGraph.nodeCount() == 2 && GenealogyLayout.isStacking(outer) &&
                GenealogyLayout.getPartnerCounts(outer).getInt(currentGraph.firstNode()) < 2 &&
                GenealogyLayout.getPartnerCounts(outer).getInt(currentGraph.lastNode()) < 2) {
            Node2 individual = null;
            Node2 family = null;
            Node2 n;
            for(NodeCursor nc = currentGraph.nodes(); nc.ok(); nc.next()) {
                n = nc.node();
                // Any node whose type value is not the string FAMILY, including one with no value,
                // counts as an individual.
                if(!"FAMILY".equals(currentGraph.getDataProvider(
                        "y.layout.genealogy.FamilyTreeLayouter.DP_KEY_FAMILY_TYPE").get(n))) {
                    individual = n;
                } else {
                    family = n;
                }
            }
            // If both nodes are of the same kind, one variable stays null and control falls
            // through to the general row layout below.
            if(individual != null && family != null) {
                NodeLayout bb = currentGraph.getNodeLayout(individual);
                NodeLayout fb = currentGraph.getNodeLayout(family);
                // Both x values are minus half of the width, which lines the two up on x = 0; width
                // 60 gives -30. The family sits lower by the individual's height plus the spacing.
                bb.setLocation(-bb.getWidth() / 2.0, 0.0);
                fb.setLocation(-fb.getWidth() / 2.0, bb.getHeight() + GenealogyLayout.getSpacing(outer));
                // Edges into the family lose their bends, and both port offsets are (0, 0); with
                // both boxes centered on x = 0, each edge runs straight down.
                for(EdgeCursor ec = family.inEdges(); ec.ok(); ec.next()) {
                    Edge e = ec.edge();
                    EdgeBends eb = currentGraph.getEdgeLayout(e);
                    eb.clearBends();
                    eb.setSourcePoint(new Point2D2(0.0, 0.0));
                    eb.setTargetPoint(new Point2D2(0.0, 0.0));
                }
                // The stored entry is replaced, not edited: top, left and right are kept, and the
                // bottom becomes minus the spacing and the family's height.
                Insets b = (Insets) GenealogyLayout.getInsets(outer).get(individual);
                Insets nb = new Insets(b.top, b.left, -GenealogyLayout.getSpacing(outer) -
                        currentGraph.getNodeLayout(family).getHeight(), b.right);
                GenealogyLayout.getInsets(outer).set(individual, nb);
                return;
            }
        }
        NodeCollection ncOrdered = new NodeCollection();
        NodeCollection ncRoots;
        NodeCollection ncFamilies;
        // Compact mode orders every node by its current x; otherwise the order grows outward
        // from one root individual.
        if(compact) {
            ncOrdered.addAll(currentGraph.nodes());
            ncOrdered.sort(new NodeOrderComparator(this, currentGraph));
        } else {
            // These two collections only feed placeChildren, which removes nodes from them as it
            // places them.
            ncRoots = new NodeCollection();
            ncFamilies = new NodeCollection();
            // split the nodes into individuals and families
            for(NodeCursor nc = currentGraph.nodes(); nc.ok(); nc.next()) {
                Node2 n = nc.node();
                if(!"FAMILY".equals(currentGraph.getDataProvider(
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
                if(n.successors().size() > maxDegree) {
                    maxDegree = n.successors().size();
                    root = n;
                }
            }
            // Taking root out of the pending individuals keeps placeChildren from inserting it a
            // second time.
            ncRoots.remove(root);
            ncOrdered.add(root);
            // Nodes that placeChildren never reaches from root are not in ncOrdered, so the steps
            // below give them no new position.
            placeChildren(ncRoots, ncFamilies, ncOrdered, root);
        }
        // From here the roles are swapped: ncRoots collects family nodes in row order, and
        // ncFamilies collects individuals.
        ncRoots = new NodeCollection();
        ncFamilies = new NodeCollection();
        NodeLayout bb;
        // place all nodes side by side in their order
        ArrayList al = new ArrayList();
        int index;
        // width is an int, so each compound addition truncates the sum; 0 plus 30.5 gives 30.
        int width = 0;
        double maxHeight = 0;
        // minHeight and maxHeight cover individuals only, and family heights never affect them.
        double minHeight = Double.MAX_VALUE;
        for(int i = 0; i < ncOrdered.size(); i++) {
            Node2 n = (Node2) ncOrdered.get(i);
            bb = currentGraph.getNodeLayout(n);
            if("FAMILY".equals(currentGraph.getDataProvider(
                    "y.layout.genealogy.FamilyTreeLayouter.DP_KEY_FAMILY_TYPE").get(n))) {
                ncRoots.add(n);
                al.add(new Integer(i));
                // Each family slot is at least the family width wide. With 40 and width 20,
                // the offset is 10 and the slot is 40; with width 60, the offset is 15 and the
                // slot is 90.
                bb.setLocation(width + Math.max((GenealogyLayout.getFamilyWidth(outer) - bb.getWidth()) / 2,
                        bb.getWidth() / 4.0), -bb.getHeight() / 2.0);
                width += Math.max(bb.getWidth() * 1.5, GenealogyLayout.getFamilyWidth(outer));
            } else {
                ncFamilies.add(n);
                minHeight = Math.min(bb.getHeight(), minHeight);
                maxHeight = Math.max(bb.getHeight(), maxHeight);
                // Individuals are packed edge to edge with no gap and centered on y = 0.
                bb.setLocation(width, -bb.getHeight() / 2.0);
                width += bb.getWidth();
            }
        }
        // Mode 1 gives y = -(height - minHeight/2). With minHeight 40 and height 60 that is -40, so
        // y + height is 20 for every box. Other nonzero modes give y = -20 for all.
        if(GenealogyLayout.getAlignment(outer) != 0) {
            for(int i = 0; i < ncFamilies.size(); i++) {
                bb = currentGraph.getNodeLayout(ncFamilies.get(i));
                if(GenealogyLayout.getAlignment(outer) == 1) {
                    bb.setLocation(bb.getX(), -(bb.getHeight() - minHeight / 2.0));
                } else {
                    bb.setLocation(bb.getX(), -minHeight / 2.0);
                }
            }
        }
        // families next to their members keep direct edges, the others are marked
        // for placement below the individuals
        int[] coordX = new int[ncOrdered.size()];
        // Starting at -2 means the first family never counts as following another family, since
        // pos - 1 is at least -1.
        int prevX = -2;
        for(int i = 0; i < ncRoots.size(); i++) {
            Node2 n = (Node2) ncRoots.get(i);
            int pos = ((Integer) al.get(i)).intValue();
            // A family moves below if families-below is on, or if the family just before it stayed
            // in the row. It also moves if any partner is more than two places away.
            boolean place = GenealogyLayout.isFamiliesBelow(outer) || prevX == pos - 1 && coordX[prevX] == 0;
            if(!place) {
                for(NodeCursor nc = n.predecessors(); nc.ok(); nc.next()) {
                    index = ncOrdered.indexOf(nc.node());
                    if(Math.abs(index - pos) > 2) {
                        place = true;
                        break;
                    }
                }
            }
            if(place) {
                coordX[pos] = 1;
            } else {
                // The family stays in the row, so its incoming edges lose their bends and end at
                // its center.
                Point2D2 centerPort = new Point2D2(0.0, 0.0);
                for(EdgeCursor ec = n.inEdges(); ec.ok(); ec.next()) {
                    Edge e = ec.edge();
                    EdgeBends eb = currentGraph.getEdgeLayout(e);
                    eb.clearBends();
                    // With alignment 0 every box is centered on y = 0, so a centered source port
                    // gives a horizontal edge; otherwise the source point is set absolutely at the
                    // source's center x on y = 0, the family's center line.
                    if(GenealogyLayout.getAlignment(outer) == 0) {
                        eb.setSourcePoint(centerPort);
                    } else {
                        NodeLayout ef = currentGraph.getNodeLayout(e.source());
                        Point2D2 eport;
                        eport = new Point2D2(ef.getX() + ef.getWidth() / 2.0, 0.0);
                        currentGraph.setAbsoluteSourcePoint(e, eport);
                    }
                    eb.setTargetPoint(centerPort);
                }
                // Removing a kept family from both parallel lists and stepping i back leaves al
                // and ncRoots holding only the families that go below.
                al.remove(i);
                ncRoots.remove(i);
                i--;
            }
            prevX = pos;
        }
        // For alignments 0, 1 and -1 this is the y of the lowest individual bottom edge:
        // maxHeight/2 when boxes are centered, minHeight/2 when bottoms are aligned, and maxHeight
        // - minHeight/2 when tops sit at -minHeight/2.
        double treeHeight = maxHeight / 2.0;
        if(GenealogyLayout.getAlignment(outer) == 1) {
            treeHeight = minHeight / 2.0;
        } else if(GenealogyLayout.getAlignment(outer) == -1) {
            treeHeight = maxHeight - minHeight / 2.0;
        }
        // maxY tracks the lowest bottom edge of all boxes, starting from the row itself.
        double maxY = treeHeight;
        Node2 root;
        for(index = 0; index < ncRoots.size(); index++) {
            Node2 n = (Node2) ncRoots.get(index);
            int l = ((Integer) al.get(index)).intValue();
            // cx is the family's level: the largest number of dropped families between it and any
            // partner, counting both ends. With partners at slots 2 and 6 and dropped families at
            // slots 3 and 5, the family at 3 gets cx = 2.
            int cx = 0;
            for(NodeCursor nc = n.predecessors(); nc.ok(); nc.next()) {
                int r = ncOrdered.indexOf(nc.node());
                int min = Math.min(l, r);
                int max = Math.max(l, r);
                int max2 = 0;
                for(int i = min; i <= max; i++) {
                    max2 += coordX[i];
                }
                cx = Math.max(max2, cx);
            }
            bb = currentGraph.getNodeLayout(n);
            // With spacing 20, height 30 and treeHeight 30, cx = 1 gives 50 and cx = 2 gives 100.
            double yp = treeHeight + GenealogyLayout.getSpacing(outer) + (GenealogyLayout.getSpacing(outer) + bb.getHeight()) * (cx - 1);
            bb.setLocation(bb.getX(), yp);
            maxY = Math.max(maxY, yp + bb.getHeight());
        }
        // root is reused here for each individual in row order.
        for(index = 0; index < ncFamilies.size(); index++) {
            root = (Node2) ncFamilies.get(index);
            int l = ncOrdered.indexOf(root);
            int y = 0;
            EdgeGroup eg = new EdgeGroup();
            for(EdgeCursor ec = root.outEdges(); ec.ok(); ec.next()) {
                Edge e = ec.edge();
                Node2 sn = e.target();
                // Only edges into dropped families are routed here; edges into families kept in
                // the row were set earlier.
                if(coordX[ncOrdered.indexOf(sn)] > 0) {
                    eg.add(e);
                    y++;
                }
            }
            if(y > 0) {
                // spread the edge ends over the node's width
                double x = currentGraph.getNodeLayout(root).getWidth() / (y + 1);
                int[] offsetIndex = new int[eg.size()];
                double[] spacing = new double[eg.size()];
                for(int i = 0; i < eg.size(); i++) {
                    // Left-hand targets keep a negative offset, and right-hand targets are shifted
                    // down by twice the row length, so every right-hand target ranks below every
                    // left-hand one.
                    offsetIndex[i] = ncOrdered.indexOf(((Edge) eg.get(i)).target()) - l;
                    if(offsetIndex[i] > 0) {
                        offsetIndex[i] -= ncOrdered.size() * 2;
                    }
                    spacing[i] = x;
                    // Each pair adds x to the edge with the smaller offset (the later edge on
                    // ties), so a slot is x times one plus the number of edges with a larger
                    // offset. With x = 20 in a row of 10, offsets -1, -3 and +2 (which becomes
                    // -18) get 20, 40 and 60.
                    for(int j = 0; j < i; j++) {
                        if(offsetIndex[i] > offsetIndex[j]) {
                            spacing[j] = spacing[j] + x;
                        } else {
                            spacing[i] = spacing[i] + x;
                        }
                    }
                }
                for(int i = 0; i < eg.size(); i++) {
                    Edge e;
                    EdgeBends eb;
                    NodeLayout rb1;
                    NodeLayout rb2;
                    double fe;
                    double ne;
                    Point2D2 p;
                    e = (Edge) eg.get(i);
                    eb = currentGraph.getEdgeLayout(e);
                    eb.clearBends();
                    eb.setTargetPoint(new Point2D2(0.0, 0.0));
                    rb1 = currentGraph.getNodeLayout(root);
                    rb2 = currentGraph.getNodeLayout(e.target());
                    // The centered edges keep the middle instead of a spread slot.
                    if(GenealogyLayout.getCenteredEdges(outer).contains(e)) {
                        fe = rb1.getWidth() / 2.0;
                    } else {
                        fe = spacing[i];
                    }
                    ne = rb2.getY() + rb2.getHeight() / 2.0;
                    // The source port sits fe - width/2 from the individual's center on its center
                    // line. The one bend at (left + fe, family center y) gives a vertical drop,
                    // then a horizontal run to the family's center; width 80 and fe 20 give offset
                    // -20.
                    p = new Point2D2(fe - rb1.getWidth() / 2.0, 0.0);
                    eb.setSourcePoint(p);
                    eb.addCoordinates(rb1.getX() + fe, ne);
                }
            }
        }
        // The first individual in row order carries the row's adjustment, if it has an entry. Mode 0
        // sets the top to maxY - treeHeight, and mode 1 sets the bottom to treeHeight - maxY.
        root = ncFamilies.isEmpty() ? null : (Node2) ncFamilies.get(0);
        // Nothing is written back when there is no individual or when it has no stored insets
        // entry.
        Insets b = root == null ? null : (Insets) GenealogyLayout.getInsets(outer).get(root);
        if(b == null) {
            return;
        }
        double pXL = b.top;
        double pYL = b.bottom;
        if(GenealogyLayout.getAlignment(outer) == 0) {
            pXL = maxY - treeHeight;
        } else if(GenealogyLayout.getAlignment(outer) == 1) {
            pYL = treeHeight - maxY;
        }
        GenealogyLayout.getInsets(outer).set(root, new Insets(pXL, b.left, pYL, b.right));
    }
    
    /**
     * Inserts every still-unplaced family of self into orderedList, places each family's other
     * partner beside it, then recurses from those partners. parents and children hold the
     * individuals and families not yet placed and shrink as nodes are claimed, so each node is
     * inserted at most once.
     */
    private void placeChildren(NodeCollection parents, NodeCollection children,
            NodeCollection orderedList, Node2 self) {
        NodeCollection populatedList = new NodeCollection();
        for(NodeCursor nc = self.successors(); nc.ok(); nc.next()) {
            Node2 n = nc.node();
            // A true result from children.remove both claims the family and skips families placed
            // by an earlier call.
            if(children.remove(n)) {
                // The comparator sorts by this descendant count first and by the node order on ties.
                int val = countDescendants(n, self, new NodeCollection(self));
                nodeBounds.setInt(n, val);
                populatedList.add(n);
            }
        }
        populatedList.sort(comparator);
        app.graph.NodeMap hm = self.getGraph().getDataProvider(
                "y.layout.genealogy.FamilyTreeLayouter.DP_KEY_FAMILY_TYPE");
        // getout is true when self has exactly one new family and is the last entry; it sends that
        // family to the right of self in the alternating branch.
        boolean getout = false;
        if(populatedList.size() == 1 &&
                orderedList.indexOf(self) == orderedList.size() - 1) {
            getout = true;
        }
        // Modes 2 and 4 add families at the ends of the whole list, not next to self: mode 2
        // prepends for a MALE self and appends otherwise, and mode 4 does the reverse.
        if(GenealogyLayout.getPartnerMode(outer) == 2 || GenealogyLayout.getPartnerMode(outer) == 4) {
            for(int i = 0; i < populatedList.size(); i++) {
                boolean gender = !"MALE".equals(hm.get(self));
                if(gender != (GenealogyLayout.getPartnerMode(outer) == 4)) {
                    orderedList.add(populatedList.get(i));
                } else {
                    orderedList.add(0, populatedList.get(i));
                }
            }
        } else if(!(GenealogyLayout.getPartnerMode(outer) == 0 ||
                (orderedList.size() != 1 || populatedList.size() != 1))) {
            boolean gender = "MALE".equals(hm.get(self));
            if(gender == (GenealogyLayout.getPartnerMode(outer) == 3)) {
                orderedList.add(populatedList.get(0));
            } else {
                orderedList.add(0, populatedList.get(0));
            }
        } else {
            // Otherwise families alternate left and right of self, with the first in sort order
            // nearest: with self alone, four families give F2, F0, self, F1, F3. iRest grows on
            // every pass because either insertion shifts the right-hand slot by one.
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
            boolean hasOtherParent = false;
            Node2 halfbrother = null;
            // halfbrother ends as the first neighbour other than self; hasOtherParent stays false if
            // none exists.
            for(NodeCursor nc = n.predecessors(); nc.ok(); nc.next()) {
                halfbrother = nc.node();
                if(halfbrother != self) {
                    hasOtherParent = true;
                    break;
                }
            }
            // an unplaced other parent goes next to the family, otherwise the
            // family moves to the position of its rightmost parent
            if(parents.remove(halfbrother)) {
                childList.add(halfbrother);
                if(orderedList.indexOf(self) > orderedList.indexOf(n)) {
                    // The new partner lands on the far side of n: with n at 2 and self at 3, it
                    // goes to 2, pushing n to 3 and self to 4.
                    orderedList.add(orderedList.indexOf(n), halfbrother);
                } else {
                    orderedList.add(orderedList.indexOf(n) + 1, halfbrother);
                }
            } else if(hasOtherParent) {
                int siblingIndex = 0;
                // n is removed first, so the partner indices are those of the list without it; it
                // is then inserted at the largest, just left of that partner.
                orderedList.remove(n);
                for(NodeCursor nc = n.predecessors(); nc.ok(); nc.next()) {
                    siblingIndex = Math.max(
                            orderedList.indexOf(nc.node()),
                            siblingIndex);
                }
                orderedList.add(siblingIndex, n);
            }
        }
        Node2 n;
        // Recursion starts only after every family of self is placed, depth first, in the order
        // the partners were found.
        for(int i = 0; i < childList.size(); i++) {
            n = (Node2) childList.get(i);
            placeChildren(parents, children, orderedList, n);
        }
    }
    
    /**
     * Returns 1 for start, plus, for each partner of start other than except that is not yet
     * visited, the recursive counts of that partner's other families. visited holds individuals
     * only and marks each partner before its families are walked, so cycles end. If family F has
     * partners S (except) and P, and P has one other family G with no further partners, the result
     * is 2.
     */
    private int countDescendants(Node2 start, Node2 except, NodeCollection visited) {
        int sum = 1;
        Node2 n;
        for(NodeCursor nc = start.predecessors(); nc.ok(); nc.next()) {
            n = nc.node();
            if(n != except && visited.indexOf(n) == -1) {
                visited.add(n);
                for(NodeCursor nc2 = n.successors(); nc2.ok(); nc2.next()) {
                    Node2 next = nc2.node();
                    if(next != start) {
                        sum += countDescendants(next, n, visited);
                    }
                }
            }
        }
        return sum;
    }
}
