/*
 * For grouped graphs, turns group nodes into shape restrictions that keep members inside their
 * group and outsiders out of it, and adjusts preferred edge lengths across groups. apply first
 * gives each included group an inner CONTAINED rectangle and an outer hard EXCLUDED border. It
 * then adds each nested border to its nearest included ancestor's list or to a root list. Finally
 * it maps every other node to the list of its nearest included ancestor, or to the root list. That
 * map is registered with the output as one MapRestriction; restore disposes the map and removes
 * the restriction, so it should follow apply.
 */
package app.layout.core2;

import java.util.ArrayList;

import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Node2;
import app.graph.IntMap;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.geom.Insets;
import app.layout.AbstractGraphLayout;
import layout.group.Guide;
import layout.group.GroupingDataKeys;
import app.util.DataProviders;

class LabelLayoutPass implements CageShape {
    /**
     * Maps each node to the restriction list that applies to it; kept after apply so restore can
     * dispose it.
     */
    private IntMap savedTransform;
    /**
     * The restriction added to output, kept so restore can remove exactly that object.
     */
    private MapRestriction savedLayer;
    private final RestrictionContext output;

    LabelLayoutPass(RestrictionContext output) {
        this.output = output;
    }

    /**
     * Nodes count as included when the INCLUDE_KEY provider says so; with no provider, every node
     * is included.
     */
    private NodeMap labelStyle(AbstractGraphLayout graph) {
        NodeMap style = graph.getDataProvider(BorderEdgeRouter.INCLUDE_KEY);
        if (style == null) {
            style = DataProviders.constant(Boolean.TRUE);
        }

        return style;
    }

    public void apply(LayoutContext2 context, Frame frame) {
        int flag = LayoutConstants.abortFlag;
        AbstractGraphLayout graph = frame.getGraph();
        // Flat graphs have no groups, so nothing is created and restore has nothing to undo.
        if (Guide.isFlat(graph)) {
            return;
        }
        NodeMap insetsMap = graph.getDataProvider(GroupingDataKeys.NODE_INSETS);
        this.savedTransform = graph.createNodeMap();
        Guide grouping = new Guide(graph);
        IntMap innerRestrictions = graph.createNodeMap();
        IntMap outerRestrictions = graph.createNodeMap();
        ArrayList rootRestrictions = new ArrayList<>();
        // Used for any group when there is no insets provider or when it yields no value for that
        // group.
        Insets defaultInsets = new Insets(5.0, 5.0, 5.0, 5.0);
        NodeMap included = this.labelStyle(graph);
        int groupCount = 0;
        NodeCursor cursor = graph.nodes();
        int groupsFound;
        while (true) {
            if (cursor.ok()) {
                Node2 node = cursor.node();
                groupsFound = grouping.isGroupNode(node) ? 1 : 0;
                if (flag != 0) {
                    break;
                }
                // Only included group nodes become restrictions; excluded groups are treated like
                // plain members of their parent.
                if (groupsFound != 0 && included.getBool(node)) {
                    groupCount++;
                    Insets insets = defaultInsets;
                    if (insetsMap != null) {
                        Insets custom = Insets.from(insetsMap.get(node));
                        if (custom != null) {
                            insets = custom;
                        }
                    }
                    // The inner rectangle is the group's box shrunk by its insets, with a margin
                    // of one tenth of its shorter side. A 100 by 60 group at the origin with the
                    // default insets gives x 5, y 5, width 90, height 50 and margin 5.
                    double x = graph.getX(node) + insets.left;
                    double y = graph.getY(node) + insets.top;
                    double width = graph.getWidth(node) - insets.left - insets.right;
                    double height = graph.getHeight(node) - insets.top - insets.bottom;
                    double margin = Math.min(width, height) / 10.0;
                    ShapeRestriction inner = new ShapeRestriction(new RectangleRegion(x, y, width, height, margin), ShapeRestriction.CONTAINED, 0.0, 1.0);
                    inner.setStrength(10.0);
                    ArrayList innerList = new ArrayList<>(1);
                    innerList.add(inner);
                    innerRestrictions.set(node, innerList);
                    // The outer border is the full group box grown by the margin on every side, so
                    // the same example gives -5, -5, 110 by 70.
                    ShapeRestriction outer = new ShapeRestriction(new BorderRegion(graph.getX(node) - margin, graph.getY(node) - margin, graph.getWidth(node) + 2.0 * margin,
                            graph.getHeight(node) + 2.0 * margin, margin), ShapeRestriction.EXCLUDED, 0.0, 1.0);
                    outer.setMode(ShapeRestriction.HARD);
                    outer.setStrength(10.0);
                    // Borders of groups directly under the root go into the list used for
                    // top-level nodes here. Nested groups with no included ancestor join it below.
                    if (grouping.getParent(node) == grouping.getRoot()) {
                        rootRestrictions.add(outer);
                    }
                    outerRestrictions.set(node, outer);
                    // Pinning marks the group as handled, so the assignment pass below gives it no
                    // restriction list.
                    frame.getState(node).setWeight(1.0);
                    frame.getState(node).setPinned(true);
                }
                cursor.next();
                if (flag == 0) {
                    continue;
                }
            }
            // Reached when the cursor runs out; groupsFound then holds the number of included
            // groups, so the later passes run only when there is at least one.
            groupsFound = groupCount;
            break;
        }
        int groupsLinked;
        linking: {
            if (groupsFound > 0) {
                NodeCursor groupCursor = graph.nodes();
                nodes: while (true) {
                    boolean hasNode = groupCursor.ok();
                    current: while (hasNode) {
                        Node2 node = groupCursor.node();
                        groupsLinked = grouping.isGroupNode(node) ? 1 : 0;
                        if (flag != 0) {
                            break linking;
                        }
                        // A nested group's border joins the list of its nearest included ancestor,
                        // so that ancestor's members stay out of it. Nested groups with no included
                        // ancestor join the root list instead.
                        if (groupsLinked != 0 && included.getBool(node)) {
                            // Find the nearest included ancestor group.
                            Node2 ancestor = grouping.getParent(node);
                            // Excluded ancestors are skipped; the search ends at the first
                            // included ancestor or at the root.
                            while (ancestor != grouping.getRoot()) {
                                hasNode = included.getBool(ancestor);
                                if (flag != 0) {
                                    continue current;
                                }
                                if (hasNode) {
                                    break;
                                }
                                ancestor = grouping.getParent(ancestor);
                                if (flag != 0) {
                                    break;
                                }
                            }
                            if (ancestor != grouping.getRoot()) {
                                ((ArrayList) innerRestrictions.get(ancestor)).add(outerRestrictions.get(node));
                            } else if (grouping.getParent(node) != grouping.getRoot()) {
                                // Groups whose parent is the root were added to this list in the
                                // first pass, so only deeper groups without an included ancestor
                                // are added here, which avoids duplicates.
                                rootRestrictions.add(outerRestrictions.get(node));
                            }
                        }
                        groupCursor.next();
                        if (flag != 0) {
                            break;
                        }
                        continue nodes;
                    }
                    break;
                }
            }
            groupsLinked = groupCount;
        }
        Guide activeGrouping;
        if (groupsLinked > 0) {
            NodeCursor nodeCursor = graph.nodes();
            assigning: while (true) {
                boolean hasNode = nodeCursor.ok();
                current: while (true) {
                    if (hasNode) {
                        Node2 node = nodeCursor.node();
                        VertexState state = frame.getState(node);
                        if (flag != 0) {
                            return;
                        }
                        // Every node except a pinned included group gets an entry, including plain
                        // members and excluded groups.
                        if (!state.isPinned() || !included.getBool(node)) {
                            // Find the nearest included ancestor group.
                            Node2 ancestor = grouping.getParent(node);
                            while (ancestor != grouping.getRoot()) {
                                hasNode = included.getBool(ancestor);
                                if (flag != 0) {
                                    continue current;
                                }
                                if (hasNode) {
                                    break;
                                }
                                ancestor = grouping.getParent(ancestor);
                                if (flag != 0) {
                                    break;
                                }
                            }
                            if (ancestor != grouping.getRoot()) {
                                // The ancestor's list object itself is stored, so all members of
                                // one group share it. It holds the ancestor's inner rectangle and
                                // the borders of the included groups nested directly under it.
                                savedTransform.set(node, innerRestrictions.get(ancestor));
                                if (flag != 0) {
                                    savedTransform.set(node, rootRestrictions);
                                }
                            } else {
                                // Nodes with no included ancestor share the root list of top-level
                                // group borders.
                                savedTransform.set(node, rootRestrictions);
                            }
                        }
                        nodeCursor.next();
                        if (flag == 0) {
                            break;
                        }
                    }
                    // Sets preferred lengths for edges that run between included groups, or
                    // between a top-level node and an included group; group edges and all other
                    // edges keep their lengths.
                    EdgeCursor edgeCursor = graph.edges();
                    while (edgeCursor.ok()) {
                        Edge edge = edgeCursor.edge();
                        activeGrouping = grouping;
                        if (flag != 0) {
                            activeGrouping.dispose();
                            return;
                        }
                        lengths: {
                            if (!activeGrouping.isGroupEdge(edge)) {
                                Node2 source = edge.source();
                                Node2 target = edge.target();
                                Node2 sourceGroup = grouping.getParent(source);
                                Node2 targetGroup = grouping.getParent(target);
                                int sourceIncluded = sourceGroup != grouping.getRoot() && included.getBool(sourceGroup) ? 1 : 0;
                                int targetIncluded = targetGroup != grouping.getRoot() && included.getBool(targetGroup) ? 1 : 0;
                                // Edges between two different included groups take the distance
                                // between the groups' centers; centers at (0,0) and (30,40) give
                                // 50.
                                if (sourceIncluded != 0 && targetIncluded != 0 && targetGroup != sourceGroup) {
                                    double sourceX = graph.getCenterX(sourceGroup);
                                    double sourceY = graph.getCenterY(sourceGroup);
                                    double targetX = graph.getCenterX(targetGroup);
                                    double targetY = graph.getCenterY(targetGroup);
                                    double length = Math.sqrt((targetX - sourceX) * (targetX - sourceX)
                                            + (targetY - sourceY) * (targetY - sourceY));
                                    frame.getEdgeState(edge).setLength(length);
                                    if (flag == 0) {
                                        break lengths;
                                    }
                                }
                                // An edge from a top-level node into an included group gets 0.3 of
                                // that group's half diagonal; a 60 by 80 group has a half diagonal
                                // of 50, giving 15.
                                if (targetIncluded != 0 && sourceGroup == grouping.getRoot()) {
                                    double halfWidth = graph.getWidth(targetGroup) / 2.0;
                                    double halfHeight = graph.getHeight(targetGroup) / 2.0;
                                    double halfDiagonal = Math.sqrt(halfWidth * halfWidth + halfHeight * halfHeight);
                                    frame.getEdgeState(edge).setLength(halfDiagonal * 0.3);
                                    if (flag == 0) {
                                        break lengths;
                                    }
                                }
                                // The same rule applies when the top-level node is the target.
                                if (targetGroup == grouping.getRoot() && sourceIncluded != 0) {
                                    double halfWidth = graph.getWidth(sourceGroup) / 2.0;
                                    double halfHeight = graph.getHeight(sourceGroup) / 2.0;
                                    double halfDiagonal = Math.sqrt(halfWidth * halfWidth + halfHeight * halfHeight);
                                    frame.getEdgeState(edge).setLength(halfDiagonal * 0.3);
                                }
                            }
                        }
                        edgeCursor.next();
                        if (flag != 0) {
                            break;
                        }
                    }
                    // Created only when at least one included group exists; savedTransform is
                    // created either way, so restore disposes it in both cases.
                    this.savedLayer = new MapRestriction(this.savedTransform);
                    this.output.addRestriction(this.savedLayer);
                    break assigning;
                }
            }
        }
        // The per-group maps are freed here; the restriction lists stay referenced from
        // savedTransform.
        graph.disposeNodeMap(innerRestrictions);
        graph.disposeNodeMap(outerRestrictions);
        activeGrouping = grouping;
        activeGrouping.dispose();
    }

    /**
     * Undoes apply and clears both fields, so calling it twice, or without apply, does nothing.
     */
    void restore(Frame frame) {
        if (this.savedTransform != null) {
            frame.getGraph().disposeNodeMap(this.savedTransform);
            this.savedTransform = null;
        }

        if (this.savedLayer != null) {
            this.output.removeRestriction(this.savedLayer);
            this.savedLayer = null;
        }

    }
}
