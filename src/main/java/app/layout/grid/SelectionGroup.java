/*
 * Gathers a group of nodes, and everything that must move with them, into a list of MoveTarget
 * entries, so the group can be shifted and measured as one unit. The constructor marks the member
 * nodes and then calls collect. collect adds one entry per node. For each selected edge with both
 * ends in the group, it adds an entry for the edge and one for each block record the route graph
 * stores for it. translate and getBounds walk those entries.
 */
package app.layout.grid;

import java.util.Set;

import app.layout.BlockRecord;

class SelectionGroup {

  private app.graph.NodeCollection nodes;
  private app.graph.ItemList entries;
  private final boolean selected;
  private final Object key;
  private final RouteGraph routeGraph;

  SelectionGroup(final RouteGraph routeGraph, final Object key,
                 final app.graph.NodeCollection cnc, final boolean selected,
                 final Set selectedEdges) {
    final boolean singleStep = Config.singleStep;
    this.routeGraph = routeGraph;
    this.key = key;
    this.nodes = cnc;
    this.selected = selected;

    // mark the group nodes to determine internal edges
    final app.graph.IntMap groupSet = app.util.Maps.createIntMap();
    for (app.graph.NodeCursor nc = cnc.nodes(); nc
        .ok(); nc.next()) {
      groupSet.set(nc.node(), true);
      if (singleStep) {
        return;
      }
    }

    collect(groupSet, selectedEdges);
  }

  private void collect(final app.graph.NodeMap groupSet, final Set selectedEdges) {
    final boolean singleStep = Config.singleStep;

    // collect all attached edges and blocks
    entries = new app.graph.ItemList();
    final app.graph.EdgeGroup edgesToProcess = new app.graph.EdgeGroup();
    // Each internal edge is reached from both of its endpoints; this map keeps it from being
    // queued, and later moved, twice.
    final app.graph.EdgeMap processedSet = app.util.Maps.createEdgeMap();
    for (final app.graph.NodeCursor nc = nodes
        .nodes(); nc.ok(); nc.next()) {
      final app.graph.Node2 topNode = nc.node();
      for (app.graph.EdgeCursor ec = topNode.edges(); ec
          .ok(); ec.next()) {
        final app.graph.Edge edge = ec.edge();
        if (!processedSet.getBool(edge)) {
          edgesToProcess.add(edge);
          processedSet.set(edge, true);
        }
        if (singleStep) {
          break;
        }
      }
      // A kind 0 entry for the node itself.
      final MoveTarget target =
          new MoveTarget(routeGraph, topNode,
              topNode, (byte) 0);
      entries.add(target);
      if (singleStep) {
        break;
      }
    }

    for (app.graph.EdgeCursor ec = edgesToProcess
        .edges(); ec.ok(); ec.next()) {
      final app.graph.Edge edge = ec.edge();
      // A null selectedEdges set admits every edge. Edges with an endpoint outside the group get
      // no entry and stay in place when the group moves.
      if (selectedEdges == null || selectedEdges.contains(edge)) {
        final boolean isInternal =
            groupSet.getBool(edge
                .source())
                && groupSet.getBool(edge.target());
        if (isInternal) {
          final MoveTarget target =
              new MoveTarget(routeGraph, edge,
                  edge, (byte) 1);
          entries.add(target);
          // Block records tied to the edge become kind 3 entries, so they move along with it.
          final BlockRecord[] chain =
              RouteGraph.getBlockStore(routeGraph)
                  .getIncidentEdges(edge);
          for (int i = 0; i < chain.length; i++) {
            final MoveTarget target1 =
                new MoveTarget(routeGraph, chain[i],
                    edge, (byte) 3);
            entries.add(target1);
            if (singleStep) {
              break;
            }
          }
        }
      }
      if (singleStep) {
        break;
      }
    }
  }

  public void translate(final double dx, final double dy) {
    final boolean singleStep = Config.singleStep;
    // Zero offsets skip the walk entirely.
    if (dx != 0 || dy != 0) {
      final app.graph.PointIterator pi =
          entries.cursor();
      while (pi.ok()) {
        ((MoveTarget) pi.current()).translate(dx,
            dy);
        pi.next();
        if (singleStep) {
          break;
        }
      }
    }
  }

  public app.geom.DoubleRect getBounds() {
    final boolean singleStep = Config.singleStep;
    // Returns the union of all entry bounds: entries at (0,0,10,10) and (20,5,10,10) give
    // (0,0,30,15). With no entries, x and y stay at Double.MAX_VALUE and the width and height
    // overflow to negative infinity.
    double minx = Double.MAX_VALUE;
    double miny = Double.MAX_VALUE;
    double maxx = -Double.MAX_VALUE;
    double maxy = -Double.MAX_VALUE;
    for (final app.graph.PointIterator pi = entries
        .cursor(); pi.ok(); pi.next()) {
      final app.geom.DoubleRect bounds =
          ((MoveTarget) pi.current())
              .getBounds();
      minx = Math.min(minx, bounds.x);
      miny = Math.min(miny, bounds.y);
      maxx =
          Math.max(maxx, bounds.x + bounds.width);
      maxy =
          Math.max(maxy, bounds.y + bounds.height);
      if (singleStep) {
        return bounds;
      }
    }

    return new app.geom.DoubleRect(minx, miny, maxx - minx, maxy - miny);
  }

  public Object getKey() {
    return this.key;
  }

  public boolean isSelected() {
    return this.selected;
  }

  public app.graph.NodeCollection getNodes() {
    return nodes;
  }

  public app.graph.ItemList getEntries() {
    return entries;
  }
}
