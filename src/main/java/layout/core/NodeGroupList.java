package layout.core;

import app.graph.NodeCollection;

/**
 * The node groups a node belongs to, kept per node under {@link #KEY}.
 */
public class NodeGroupList extends NodeCollection {
  public static final Object KEY = "HierarchicLayouter.NODE_GROUPS_DPKEY";
}
