package app.layout2;

import app.layout.AbstractGraphLayout;

/**
 * Assigns costs to the nodes of chains.
 */
class CostWeights {

  public CostWeights() {
  }

  /**
   * Sets the cost for a node that, like its successor in the chain, is higher than 1.
   *
   * @param cost low cost value.
   * @see #setHighCost(double)
   */
  public void setLowCost(double cost) {
    this.lowCost = cost;
  }

  /**
   * Sets the cost for the nodes that get neither the low cost nor 0.
   *
   * @param cost high cost value.
   * @see #setLowCost(double)
   */
  public void setHighCost(double cost) {
    this.highCost = cost;
  }

  /**
   * Assigns a cost to every chain node that has a successor. Sets {@link #lowCost} if both nodes are higher than 1,
   * {@link #highCost} if both are lower than 1, 0 if a node lower than 1 has degree 0, and {@link #highCost} otherwise.
   *
   * @param layout  graph layout to process
   * @param chains  ordered structure chains
   * @param weights structure edge costs to assign
   */
  public void assignCosts(AbstractGraphLayout layout, app.graph.NodeCollection[] chains, app.graph.IntMap weights) {
    for(int i = 0; i < chains.length; ++i) {
      app.graph.NodeCursor n = chains[i].nodes();

      // An empty chain is skipped, and a one-node chain gets no cost, because each cost goes on
      // the earlier node of a pair; the last node is never assigned here.
      if(n.ok()) {
        app.graph.Node2 prev = n.node();
        double ph = layout.getHeight(prev);
        for(n.next(); n.ok(); n.next()) {
          app.graph.Node2 node = n.node();
          double h = layout.getHeight(node);
          // A height of exactly 1 passes neither of the first two tests, so with no degree-0 node
          // below 1 the pair gets highCost.
          if(h > 1 && ph > 1){
            weights.setDouble(prev, lowCost);
          }else if(h < 1 && ph < 1){
            weights.setDouble(prev, highCost);
          }else if(ph < 1 && prev.degree() == 0){
            weights.setDouble(prev, 0.0);
          }else if(h < 1 && node.degree() == 0){
            weights.setDouble(prev, 0.0);
          }else{
            weights.setDouble(prev, highCost);
          }
          prev = node;
          ph = h;
        }
      }
    }
  }

  /**
   * Assigns costs as {@link #assignCosts} does. Then, for neighbouring chain nodes no wider than 1 whose only incoming
   * (or outgoing) edges share their source (or target), the cost is lowered to the distance between the edge end points
   * minus half the node widths. For nodes contained in the map, the edges are first traced back through mapped nodes to
   * the edge at the unmapped node the run starts from.
   *
   * @param layout  graph layout to process
   * @param chains  ordered structure chains
   * @param nodeMap map of matched nodes
   * @param weights structure edge costs to assign
   */
  public void assignCostsMatched(AbstractGraphLayout layout, app.graph.NodeCollection[] chains, app.graph.NodeMap nodeMap, app.graph.IntMap weights) {
    assignCosts(layout, chains, weights);
    app.graph.Edge sc[] = new app.graph.Edge[layout.edgeCount()];
    app.graph.Edge tc[] = new app.graph.Edge[layout.edgeCount()];
    // map each edge on a run of matched nodes to the edge of the unmatched node where the run starts
    for(app.graph.NodeCursor n = layout.nodes(); n.ok(); n.next()) {
      app.graph.Node2 node = n.node();
      if(nodeMap.get(node) == null) {
        for(app.graph.Edge e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
          app.graph.Edge c = e;
          app.graph.Node2 next = c.source();
          // Follows only the first in-edge of each mapped node and records the starting edge e for
          // every edge passed on the way.
          while(nodeMap.get(next) != null) {
            tc[c.index()] = e;
            c = next.firstInEdge();
            next = c.source();
          }
        }
        for(app.graph.Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
          app.graph.Edge c = e;
          app.graph.Node2 next = c.target();
          while(nodeMap.get(next) != null) {
            sc[c.index()] = e;
            c = next.firstOutEdge();
            next = c.target();
          }
        }
      }
    }
    // This pass tests widths, while assignCosts tested heights.
    for(int i = 0; i < chains.length; ++i) {
      app.graph.NodeCursor n = chains[i].nodes();
      if(n.ok()) {
        app.graph.Node2 node = n.node();
        double cws = layout.getWidth(node);
        for(n.next(); n.ok(); n.next()) {
          app.graph.Node2 next = n.node();
          double nws = layout.getWidth(next);
          if(nws <= 1 && cws <= 1) {
            boolean sourceShared = false;
            if(next.inDegree() == 1 && node.inDegree() == 1) {
              app.graph.Edge e = node.firstInEdge(), ne = next.firstInEdge();
              if(nodeMap.get(next) != null && nodeMap.get(node) != null) {
                // For two mapped nodes, the edges out of the unmapped node at the start of their
                // runs are compared instead of their own.
                e = sc[e.index()];
                ne = sc[ne.index()];
              }
              if(e.source() == ne.source()) {
                // E.g. source points at x = 10 and x = 40 with both widths 1 give |10 - 40| - 0.5
                // * 2 = 29; points closer than half the widths give a negative cost.
                double cost = Math.abs(layout.getSourcePoint(e).x - layout.getSourcePoint(ne).x) - .5 * (nws + cws);
                // Only ever lowers the cost set by assignCosts.
                if(weights.getDouble(node) > cost) weights.setDouble(node, cost);
                sourceShared = true;
              }
            }
            if(next.outDegree() == 1 && node.outDegree() == 1) {
              app.graph.Edge e = node.firstOutEdge(), ne = next.firstOutEdge();
              if(nodeMap.get(next) != null && nodeMap.get(node) != null) {
                e = tc[e.index()];
                ne = tc[ne.index()];
              }
              if(e.target() == ne.target()) {
                double cost = Math.abs(layout.getTargetPoint(e).x - layout.getTargetPoint(ne).x) - .5 * (nws + cws);
                double nc = weights.getDouble(node);
                // When the source is shared, max makes cost at least nc, so the source-based cost
                // stays and this branch changes nothing.
                if(sourceShared) cost = Math.max(cost, nc);
                if(cost < nc) weights.setDouble(node, cost);
              }
            }
          }
          node = next;
          cws = nws;
        }
      }
    }
  }

  private double lowCost;
  private double highCost;

}
