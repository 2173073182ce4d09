package app.layout.core;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.geom.DoubleRect;
import app.geom.Listener;
import app.geom.OverlapSweep;
import app.graph.Node2;
import app.layout.AbstractGraphLayout;
import app.layout.Keys;

/**
 * Removes the overlaps of the node boxes by moving nodes down only. Nodes whose boxes overlap no
 * other box are top nodes. Taken in the order of {@link NodeRectComparator}, each node goes just
 * below the boxes placed before it that share x with it, SPACING apart, unless it already lies
 * lower. The boxes are rounded out to whole units.
 */
public class NodeBoxes implements Keys {
    private static final int SPACING = 10;

    /**
     * The boxes by node index.
     */
    private Rectangle[] boxes;
    private boolean[] top;

    public boolean canLayout(AbstractGraphLayout graph) {
        return true;
    }

    public void doLayout(AbstractGraphLayout graph) {
        Node2[] nodes = graph.getNodeArray();
        int size = 0;
        for (int i = 0; i < nodes.length; i++) {
            size = Math.max(size, nodes[i].getIndex() + 1);
        }
        boxes = new Rectangle[size];
        top = new boolean[size];
        List providers = new ArrayList();
        for (int i = 0; i < nodes.length; i++) {
            int x = (int) Math.floor(graph.getX(nodes[i]));
            int y = (int) Math.floor(graph.getY(nodes[i]));
            Rectangle box = new Rectangle(x, y, (int) Math.ceil(graph.getX(nodes[i]) + graph.getWidth(nodes[i])) - x,
                (int) Math.ceil(graph.getY(nodes[i]) + graph.getHeight(nodes[i])) - y);
            boxes[nodes[i].getIndex()] = box;
            top[nodes[i].getIndex()] = true;
            providers.add(new IndexedBounds(nodes[i].getIndex(), new DoubleRect(box.x, box.y, box.width, box.height)));
        }
        OverlapSweep.detect(providers, new Listener() {
            public void onPair(Object first, Object second) {
                int a = ((IndexedBounds) first).index;
                int b = ((IndexedBounds) second).index;
                if (boxes[a].intersects(boxes[b])) {
                    top[a] = false;
                    top[b] = false;
                }
            }
        });
        Arrays.sort(nodes, new NodeRectComparator(this));
        List skyline = new ArrayList();
        for (int i = 0; i < nodes.length; i++) {
            Rectangle box = boxes[nodes[i].getIndex()];
            int y = box.y;
            for (int k = 0; k < skyline.size(); k++) {
                Segment below = (Segment) skyline.get(k);
                if (below.startX < box.x + box.width && box.x < below.endX) {
                    y = Math.max(y, below.y);
                }
            }
            if (y != box.y) {
                graph.moveNode(nodes[i], 0, y - box.y);
                box.y = y;
            }
            skyline.add(new Segment(box.y + box.height + SPACING, box.x, box.x + box.width));
        }
    }

    static Rectangle[] boxesOf(NodeBoxes nodeBoxes) {
        return nodeBoxes.boxes;
    }

    static boolean isTop(NodeBoxes nodeBoxes, Node2 node) {
        return nodeBoxes.top[node.getIndex()];
    }
}
