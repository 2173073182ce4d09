package app.algo;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import app.graph.Graph;

/**
 * The cancel handle of a layout run on a graph. There is one handle per graph; graphs made for a
 * run can share the handle of the graph they were made from.
 * <p>
 * A run is cancelled by interrupting the thread that performs it. Long loops ask
 * {@link #isCancelled()} and stop early. {@link #commit()} marks a step boundary: an interrupt
 * seen there stays recorded in the handle, so it still cancels the run after the thread's
 * interrupt flag has been cleared by a wait or a sleep. {@link #reset()} forgets a recorded
 * cancellation, for the next attempt.
 */
public class SightCache {
  private static final Map handles = new WeakHashMap();

  /**
   * The graph the handle was made for, held weakly so that the handle table does not keep it.
   */
  private final WeakReference graph;
  private boolean cancelled;

  private SightCache(Graph graph) {
    this.graph = new WeakReference(graph);
  }

  /**
   * Returns the handle of the graph, creating it on first use.
   */
  public static synchronized SightCache create(Graph graph) {
    SightCache handle = (SightCache)handles.get(graph);
    if (handle == null) {
      handle = new SightCache(graph);
      handles.put(graph, handle);
    }
    return handle;
  }

  /**
   * Same as {@link #create(Graph)}.
   */
  public static SightCache of(Graph graph) {
    return create(graph);
  }

  /**
   * Lets the target graph share the handle of the source graph, so that cancelling a run on the
   * source also cancels the work done on the target.
   */
  public static synchronized void copy(Graph source, Graph target) {
    handles.put(target, create(source));
  }

  /**
   * Tells whether the run was cancelled: the current thread is interrupted or an interrupt was
   * recorded by {@link #commit()}.
   */
  public boolean isCancelled() {
    return cancelled || Thread.currentThread().isInterrupted();
  }

  /**
   * Marks the end of a step: records a pending interrupt of the current thread as a cancellation.
   */
  public void commit() {
    if (Thread.currentThread().isInterrupted()) {
      cancelled = true;
    }
  }

  /**
   * Forgets a recorded cancellation.
   */
  public void reset() {
    cancelled = false;
  }

  /**
   * Tells whether the graph of the handle has no nodes, so that there is nothing to work on.
   */
  public boolean isEmpty() {
    Graph g = (Graph)graph.get();
    return g == null || g.isEmpty();
  }
}
