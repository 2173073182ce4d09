/*
 * Working data for one port side: a duplicate-free node collection, plus an edge group, list,
 * consumer and length. A new instance starts dirty.
 */
package app.layout.grid;

import java.util.ArrayList;
import java.util.HashSet;

import app.layout.PortSide;

class RoutingState {
  PortSide graph;
  boolean dirty;
  boolean reversed;
  app.graph.NodeCollection nodes = new app.graph.NodeCollection();
  double length;
  app.graph.EdgeGroup order = new app.graph.EdgeGroup();
  HashSet seen = new HashSet();
  ArrayList list = new ArrayList();
  app.graph.Consumer ordering = app.util.Maps.createConsumer();

  RoutingState(final PortSide graph) {
    this.graph = graph;
    this.dirty = true;
  }

  void addNode(final app.graph.Node2 node) {
    // HashSet.add returns false for a repeat, so each node is appended once, in first-seen order.
    if (seen.add(node)) nodes.add(node);
  }
}
