/*
 * Keeps nodes in insertion order and remembers the cell each insert created, so remove can unlink
 * that cell directly. Nodes already in a collection passed to the constructor have no stored cell
 * and are removed by value instead.
 */
package app.layout.grid;

class ZTracker {
  private final app.graph.NodeCollection nodes;
  private final app.graph.IntMap zValues;

  ZTracker() {
    this(new app.graph.NodeCollection());
  }

  ZTracker(final app.graph.NodeCollection nodes) {
    this.nodes = nodes;
    this.zValues = app.util.Maps.createIntMap();
  }

  void insert(final app.graph.Node2 node) {
    final app.graph.PointCursor z = nodes.append(node);
    this.zValues.set(node, z);
  }

  void remove(final app.graph.Node2 node) {
    final app.graph.PointCursor z = (app.graph.PointCursor) this.zValues.get(node);
    if (z != null) {
      nodes.removeCell(z);
      // Clearing the entry makes a second remove of the same node fall back to removal by value.
      this.zValues.set(node, null);
      if (!Config.singleStep) {
        return;
      }
    }
    nodes.remove(node);
  }

  int size() {
    return this.nodes.size();
  }

  app.graph.NodeCursor iterator() {
    return this.nodes.nodes();
  }

  static app.graph.NodeCollection getNodes(final ZTracker tracker) {
    return tracker.nodes;
  }
}
