package app.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import app.geom.DoubleRect;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.layout.AbstractGraphLayout;

/**
 * Keeps the boxes of chosen nodes: {@link #release()} puts every tracked node that is still in
 * the graph back to the location and size it had when it was tracked.
 */
public class Tracker {
  private final AbstractGraphLayout graph;

  private final Map boxes = new LinkedHashMap();

  public Tracker(AbstractGraphLayout graph) {
    this.graph = graph;
  }

  /**
   * Records the current box of each node. A node tracked twice keeps its first box.
   */
  public void track(NodeCollection nodes) {
    for (NodeCursor nc = nodes.cursor(); nc.ok(); nc.next()) {
      Node2 node = nc.node();
      if (!boxes.containsKey(node)) {
        boxes.put(node, graph.getNodeRect(node));
      }
    }
  }

  /**
   * Puts the tracked nodes back and forgets them.
   */
  public void release() {
    for (Iterator it = boxes.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      Node2 node = (Node2) entry.getKey();
      if (graph.contains(node)) {
        DoubleRect box = (DoubleRect) entry.getValue();
        graph.setSize(node, box.width, box.height);
        graph.setLocationXY(node, box.x, box.y);
      }
    }
    boxes.clear();
  }
}
