/*
 * Gives each node an enlarged box that also covers its labels, has a NodeMover work out how much
 * of that growth each side keeps, and later reports per-node boxes built from those results.
 * compactNodes must run first: it creates the mover and fills placements, a per-node map of
 * NodeMargins, and collectNodeBoxes falls back to the bare node rectangle for any node without an
 * entry. Label bounds from the label data map are treated as offsets from a center point, so a
 * label box moves with its node. reset releases the mover, while placements stays until the next
 * compactNodes call.
 */
package layout.kandinsky.compact;

import java.util.HashSet;

import app.geom.DoubleRect;
import app.geom.Point2D2;
import app.graph.ItemList;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.EdgeRoute;
import app.layout.ItemKey;
import app.layout.LabelLayoutKeys;
import layout.group.GroupingDataKeys;
import app.util.DataProviders;
import app.util.Maps;

public class CompactionEngine {

    /**
     * Builds the node filter for compactNodes. If either grouping map is missing, the filter is a
     * constant false map, so no node is skipped. Otherwise it gathers the parent id of every node,
     * with duplicates collapsing in the set, and hands them with the node-id map to
     * SupportConstraint.
     */
    private static NodeMap buildCompactionSet(AbstractGraphLayout graph) {
        boolean stopRequested = ControlFlags.stop;
        NodeMap groupIdMap = graph.getDataMap(GroupingDataKeys.PARENT_ID_KEY);
        NodeMap groupInfoMap = graph.getDataMap(GroupingDataKeys.NODE_ID_KEY);
        if (groupInfoMap == null || groupIdMap == null) {
            return DataProviders.of(Boolean.FALSE);
        }
        HashSet<Object> groupIds = new HashSet<>();
        NodeCursor cursor = graph.getNodeCursor();
        while (cursor.valid()) {
            Node2 node = cursor.node();
            groupIds.add(groupIdMap.get(node));
            cursor.next();
            if (stopRequested) break;
        }
        return new SupportConstraint(groupInfoMap, groupIds);
    }

    /**
     * Same as the three-argument form with a map that answers false for every node, so no node is
     * held fixed.
     */
    public void compactNodes(AbstractGraphLayout graph, int iterations) {
        compactNodes(graph, iterations, DataProviders.of(Boolean.FALSE));
    }

    /**
     * Like compactNodes, but the nodes marked in fixed grow where they are and are not pushed.
     */
    public void compactNodes(AbstractGraphLayout graph, int iterations, NodeMap fixed) {
        boolean stopRequested = ControlFlags.stop;
        // Without label data or item keys no box can differ from the node rectangle, so there is
        // nothing to compute.
        if (!CompactionEngine.hasCompactionData(graph)) {
            return;
        }
        NodeMap filter = CompactionEngine.buildCompactionSet(graph);
        // Each call replaces the mover and the placements map, which discards the results of an
        // earlier call.
        this.mover = new NodeMover(graph, iterations, fixed);
        this.placements = Maps.createIntMap();
        NodeCursor nc = graph.getNodeCursor();
        while (true) {
            if (!nc.valid()) {
                return;
            }
            Node2 n = nc.node();
            // Nodes the filter marks true get no placement entry.
            if (!filter.getBool(n)) {
                DoubleRect bounds = ItemKey.getBox(graph, n);
                NodeMap labelLayoutData = graph.getDataMap(LabelLayoutKeys.nodeLabelKey);
                if (labelLayoutData != null && labelLayoutData.get(n) != null) {
                    EdgeRoute[] routes = (EdgeRoute[])labelLayoutData.get(nc.node());
                    int i = 0;
                    while (true) {
                        if (i >= routes.length) {
                            break;
                        }
                        // Each label box is its bounds shifted by the node center, and unionBox
                        // grows the node box to cover it.
                        DoubleRect labelBounds = CompactionEngine.boxAtCenter(routes[i].getInfo().getBounds(), graph.getCenter(n));
                        bounds = CompactionEngine.unionBox(bounds, labelBounds);
                        ++i;
                        if (stopRequested) break;
                    }
                }
                DoubleRect original = graph.getNodeRect(n);
                // Only nodes whose box actually grew get a placement. Each amount is how far the
                // grown box sticks out past the original on that side. For example, original
                // (10,10,20,20) and grown (5,10,30,25) give up 0, down 5, left 5 and right 5.
                if (!original.equals(bounds)) {
                    double up = original.getY() - bounds.getY();
                    double down = bounds.getY() + bounds.getHeight() - original.getY() - original.getHeight();
                    double left = original.getX() - bounds.getX();
                    double right = bounds.getX() + bounds.getWidth() - original.getX() - original.getWidth();
                    NodeMargins margins = this.mover.move(n, up, down, left, right);
                    this.placements.put(n, margins);
                }
            }
            nc.next();
            if (stopRequested) break;
        }
    }

    public void reset() {
        if (this.mover != null) {
            this.mover.release();
            this.mover = null;
        }
    }

    /**
     * Returns the boxes one node occupies. If it has no placement, or the graph has no label or
     * key data, that is just its rectangle. Otherwise it is the rectangle moved inward by its
     * stored margins and then padded by its item key, followed by one box per label placed around
     * the center of the inward-moved rectangle.
     */
    public ItemList collectNodeBoxes(AbstractGraphLayout graph, Node2 n) {
        boolean stopRequested = ControlFlags.stop;
        ItemList boxes = new ItemList();
        NodeMargins margins = this.placements != null ? (NodeMargins)this.placements.get(n) : null;
        if (margins == null || !CompactionEngine.hasCompactionData(graph)) {
            boxes.add(graph.getNodeRect(n));
            if (!stopRequested) {
                return boxes;
            }
        }
        DoubleRect nodeRect = graph.getNodeRect(n);
        nodeRect = CompactionEngine.expandBox(nodeRect, margins);
        Point2D2 center = CompactionEngine.boxCenter(nodeRect);
        ItemKey keys = ItemKey.get(graph, n);
        boxes.add(CompactionEngine.offsetBox(nodeRect, keys));
        NodeMap labelLayoutData = graph.getDataMap(LabelLayoutKeys.nodeLabelKey);
        if (labelLayoutData != null && labelLayoutData.get(n) != null) {
            EdgeRoute[] routes = (EdgeRoute[])labelLayoutData.get(n);
            if (routes != null && routes.length > 0) {
                int i = 0;
                while (true) {
                    if (i >= routes.length) {
                        return boxes;
                    }
                    DoubleRect labelBox = CompactionEngine.boxAtCenter(routes[i].getInfo().getBounds(), center);
                    if (stopRequested) {
                        return boxes;
                    }
                    boxes.add(labelBox);
                    ++i;
                    if (stopRequested) break;
                }
            }
        }
        return boxes;
    }

    /**
     * Grows the rectangle outward by the key's four sides, so (10,10,20,20) with left 2, top 1,
     * right 3 and bottom 4 becomes (8,9,25,25). A null key leaves it as is.
     */
    private static DoubleRect offsetBox(DoubleRect baseRect, ItemKey keys) {
        if (keys == null) return baseRect;
        return new DoubleRect(baseRect.x - keys.left, baseRect.y - keys.top, baseRect.width + keys.left + keys.right, baseRect.height + keys.top + keys.bottom);
    }

    /**
     * Moves every side inward by its margin, so (0,0,40,30) with top 2, bottom 3, left 4 and right
     * 5 becomes (4,2,31,25).
     */
    private static DoubleRect expandBox(DoubleRect rect, NodeMargins margins) {
        double top = margins.getTop();
        double bottom = margins.getBottom();
        double left = margins.getLeft();
        double right = margins.getRight();
        return new DoubleRect(rect.getX() + left, rect.getY() + top, rect.getWidth() - left - right, rect.getHeight() - top - bottom);
    }

    private static boolean hasCompactionData(AbstractGraphLayout graph) {
        return graph.getDataMap(LabelLayoutKeys.nodeLabelKey) != null || ItemKey.hasKeys(graph);
    }

    private static Point2D2 boxCenter(DoubleRect rect) {
        return new Point2D2(rect.getX() + rect.getWidth() * 0.5, rect.getY() + rect.getHeight() * 0.5);
    }

    /**
     * Treats viewRect's x and y as an offset from center, so center (20,20) and bounds
     * (-5,12,10,4) give (15,32,10,4).
     */
    private static DoubleRect boxAtCenter(DoubleRect viewRect, Point2D2 center) {
        return new DoubleRect(center.x + viewRect.x, center.y + viewRect.y, viewRect.getWidth(), viewRect.getHeight());
    }

    /**
     * Smallest rectangle enclosing both, so the result never shrinks below baseRect.
     */
    private static DoubleRect unionBox(DoubleRect baseRect, DoubleRect expandRect) {
        double minX = Math.min(baseRect.getX(), expandRect.getX());
        double maxX = Math.max(baseRect.getX() + baseRect.getWidth(), expandRect.getX() + expandRect.getWidth());
        double minY = Math.min(baseRect.getY(), expandRect.getY());
        double maxY = Math.max(baseRect.getY() + baseRect.getHeight(), expandRect.getY() + expandRect.getHeight());
        return new DoubleRect(minX, minY, maxX - minX, maxY - minY);
    }

    private NodeMover mover;
    private IntMap placements;
}
