/*
 * Walks up a node's parent chain through the node states the router keeps, and queues the span of
 * each ancestor the router has not yet visited. The queue belongs to this object and is kept
 * across calls. The checked walk also tests every span queued so far for capacity.
 */
package app.graph.layout;

/**
 * Walks from a node up its chain of parents and collects the spans of the
 * nodes not yet visited.
 */
class Propagator {

  private final Router router;
  private app.graph.ItemList queue;

  public Propagator(Router outer) {
    super();

    this.router = outer;
    this.queue = new app.graph.ItemList();
  }

  public void propagateFrom(app.graph.Node2 parent) {
    NodeState state = (NodeState) Router.nodeStates(router).get(parent);

    if (state.marked) {
      return;
    }

    boolean first = false;

    // Stops at the first node with no parent; the start node's own span is never queued, only
    // those of its ancestors.
    while (!first) {
      parent = (app.graph.Node2) state.getParent();

      if (parent != null) {
        state = (NodeState) Router.nodeStates(router).get(parent);

        if (!Router.visited(router).getBool(parent)) {
          Router.addSpan(router, queue, NodeState.spanOf(state));
        }

        continue;
      }

      first = true;
    }
  }

  public boolean propagateCheck(app.graph.Node2 state) {
    NodeState spot = (NodeState) Router.nodeStates(router).get(state);

    // Unlike propagateFrom, this walk runs only from a marked start node.
    if (!spot.marked) {
      return false;
    }

    boolean last = false;

    while (!last) {
      state = (app.graph.Node2) spot.getParent();

      if (state != null) {
        spot = (NodeState) Router.nodeStates(router).get(state);

        if (!Router.visited(router).getBool(state)) {
          Router.addSpanChecked(router, queue, NodeState.spanOf(spot));
        }

        continue;
      }

      last = true;
    }

    return isFeasible();
  }

  /**
   * Adds up demand in queue order and fails when a span with positive demand has less capacity
   * than the running total, or less than its own demand. Example: demands 2 then 3 with capacities
   * 5 and 4 give totals 2 and 5, so the second span fails.
   */
  private boolean isFeasible() {
    boolean b = true;
    Span length;
    int last = 0;
    app.graph.PointIterator travel = queue.iterator();

    for (travel.rewind(); travel.hasNext() && b;
        travel.next()) {
      length = (Span) travel.current();
      last += length.demand;

      if (length.demand > 0 && length.capacity < last) {
        b = false;
      }

      if (length.capacity < length.demand) {
        b = false;
      }
    }

    return b;
  }
}
