/*
 * For grouped graphs, records in each vertex state whether the node is a group and which group
 * contains it. It stores the grouping and the root's descendants in the shared GroupContext, then
 * sizes each visible group from its direct children. Groups are visited from the last descendant
 * backwards; a group's radius grows with its children's radii, and its extent grows with their
 * bounding box.
 */
package app.layout.core2;

import app.graph.Node2;
import app.graph.PointCursor;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;
import layout.group.Guide;

/**
 * Resize nodes in groups to look reasonable.
 */
final class SizeAdjuster implements CageShape {
    private final GroupContext groupContext;

    SizeAdjuster(GroupContext groupContext) {
        this.groupContext = groupContext;
    }

    public void apply(LayoutContext2 context, Frame frame) {
        int flag = LayoutConstants.abortFlag;
        // Cleared first, so an ungrouped graph leaves both fields null for other readers of the
        // GroupContext.
        this.groupContext.grouping = null;
        this.groupContext.groupNodes = null;
        AbstractGraphLayout graph = frame.getGraph();
        if (Guide.isGrouped(graph)) {
            Guide grouping = new Guide(graph);
            this.groupContext.grouping = grouping;
            NodeCursor cursor = graph.nodes();

            while(cursor.ok()) {
                Node2 node = cursor.node();
                VertexState state = frame.getState(node);
                if (flag != 0) {
                    break;
                }

                if (grouping.isGroupNode(node)) {
                    state.setGroupNode(true);
                }

                // Top-level nodes get no parent.
                if (grouping.getParent(node) != grouping.getRoot()) {
                    state.setParent(frame.getNode(grouping.getParent(node)));
                }

                cursor.next();
                if (flag != 0) {
                    break;
                }
            }

            this.groupContext.groupNodes = grouping.getDescendants(grouping.getRoot());
            // Half the spacing plus half the scale; a spacing of 10 and a scale of 20 give 15.
            double padding = context.getSpacing() * 0.5D + context.getScale() * 0.5D;
            PointCursor cell = this.groupContext.groupNodes.lastCell();

            while(cell != null) {
                Node2 group = (Node2)cell.getValue();
                // Hidden groups keep their current radius and extent.
                if (grouping.isGroupNode(group) && !frame.getNode(group).isHidden()) {
                    double area = 0;
                    double minX = Double.MAX_VALUE;
                    double minY = Double.MAX_VALUE;
                    double minZ = Double.MAX_VALUE;
                    double maxX = -1.7976931348623157E308D;
                    double maxY = -1.7976931348623157E308D;
                    double maxZ = -1.7976931348623157E308D;
                    NodeCollection children = grouping.getChildren(group);

                    app.layout.core2.Node2 child;
                    double childRadius;
                    for(PointCursor childCell = children.firstCell(); childCell != null; childCell = childCell.next()) {
                        child = frame.getNode((Node2)childCell.getValue());
                        childRadius = child.getRadius();
                        // Sums 3r² per child, a rough disk area.
                        area += childRadius * childRadius * 3.0D;
                        double x = child.getX();
                        double y = child.getY();
                        double z = child.getZ();
                        double radius = child.getRadius();
                        minX = Math.min(minX, x - radius);
                        maxX = Math.max(maxX, x + radius);
                        minY = Math.min(minY, y - radius);
                        maxY = Math.max(maxY, y + radius);
                        minZ = Math.min(minZ, z - radius);
                        maxZ = Math.max(maxZ, z + radius);
                        if (flag != 0) {
                            break;
                        }
                    }

                    // Two children of radius 10 with padding 15 give an area of 600, so this
                    // yields sqrt(200) + 13.5, about 27.6. The group radius is then about 34.5
                    // before the 0.9 factor and about 31.1 after it.
                    childRadius = Math.sqrt(area / (double)(children.size() + 1)) + padding * 0.9D;
                    double groupRadius = Math.sqrt(childRadius * childRadius * (double)children.size()) * 0.5D + padding;
                    VertexState state = frame.getState(group);
                    state.setRadius(groupRadius * 0.9D);
                    double extent = Math.max((maxX - minX) / 2.0D, (maxY - minY) / 2.0D);
                    // Half the widest span over x, y and z, never below 50. A group with no
                    // children leaves the bounds at their extremes, which makes the span negative
                    // infinity, so it gets 50.
                    state.setExtent(Math.max(50.0D, Math.max(extent, (maxZ - minZ) / 2.0D)));
                }

                cell = cell.previous();
                if (flag != 0) {
                    break;
                }
            }
        }

    }
}
