package app.graph.layout;

import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Set;

import app.util.GraphHider;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.NodeLayout;
import app.layout.BusRouteGeometry;
import app.layout.DelegatingLayoutStage;
import app.layout.Keys;
import app.layout.LayoutStage;
import app.route.connector.RouterState;

/**
 * For large graphs, routes only the area around the selected nodes or edges.
 */
public class OrthogonalLayouter2 extends DelegatingLayoutStage {
  /**
   * Compared with the sum of node and edge counts. Graphs below it are always laid out whole.
   */
  private int threshold = 200;

  /**
   * Creates the stage for the given core layouter.
   */
  public OrthogonalLayouter2(Keys keys) {
    setDelegate(keys);
  }

  /**
   * @see #doLayout
   */
  public boolean canLayout(AbstractGraphLayout graph) {
    return getDelegate().canLayout(graph);
  }

  /**
   * Runs the core layouter directly unless the edge router routes
   * selected elements only and the graph has at least the threshold
   * number of nodes and edges. Otherwise the selected part is enclosed
   * in a frame, edges that do not cross the frame and nodes outside of
   * it are taken out, the frame is surrounded by dummy nodes, the core
   * layouter runs and everything taken out is restored.
   *
   * @throws IllegalStateException if no OrthogonalEdgeRouter is found.
   */
  public void doLayout(AbstractGraphLayout graph) {
    // Found before the size check because the router's mode decides whether partial routing
    // applies at all.
    RouterState router = findEdgeRouter();

    if (router == null) {
      throw new IllegalStateException("No OrthogonalEdgeRouter in coreLayouter");
    }

    // Mode 0 or a small graph: the delegate gets the unchanged graph and nothing is taken out or
    // added.
    if (!isRoutable(graph, router)) {
      getDelegate().doLayout(graph);
      return;
    }

    // Stays null, and subset stays empty, when the mode is neither 4 nor 2 or the key has no map.
    NodeMap selection = null;
    NodeCollection subset = new NodeCollection();

    /* Collect the selected nodes together with their neighbors
     * for the bounds calculation.
     */
    if (router.getMode() == 4) {
      selection = graph.getNodeMap(router.getNodeKey());

      if (selection != null) {
        for (NodeCursor nc = graph.getNodeCursor();
                 nc.valid(); nc.next()) {

          // Neighbors join the subset so the frame also covers the far end of every edge at a
          // selected node.
          if (selection.getBool(nc.node())) {
            subset.add(nc.node());

            for (NodeCursor sc = nc.node().neighbors();
                     sc.valid(); sc.next()) {
              subset.add(sc.node());
            }
          }
        }
      }
    }

    /* Collect the end nodes of the selected edges. */
    if (router.getMode() == 2) {
      selection = graph.getNodeMap(router.getEdgeKey());

      if (selection != null) {
	for (EdgeCursor ec = graph.getEdgeCursor();
             ec.valid(); ec.next()) {

	  if (selection.getBool(ec.edge())) {
	    subset.add(ec.edge().source());
	    subset.add(ec.edge().target());
	  }
	}
      }
    }

    /* Get bounds for the nodes. Create a frame by enlarging the
     * bounds by five times the router's spacing or by
     * at least 50.
     */
    Rectangle2D bounds = BusRouteGeometry.getBounds(graph, subset.nodes());
    // The frame grows by gap on every side. Spacing 20 gives max(100, 50) = 100, so width and
    // height each grow by 200. Spacing 5 gives the floor of 50.
    double gap = Math.max(5 * router.getSpacing(), 50);
    bounds.setFrame(bounds.getX() - gap, bounds.getY() - gap,
		    bounds.getWidth() + 2 * gap, bounds.getHeight() + 2 * gap);

    /* Collects the edges and nodes that are taken out of the layout. */
    GraphHider collector = new GraphHider(graph);

    /* Edges crossing the frame stay and their end nodes are
     * remembered; all other edges are taken out.
     */
    Set endPoints = new HashSet();

    for (EdgeCursor ec = graph.getEdgeCursor(); ec.valid(); ec.next()) {
      Edge edge = ec.edge();

      // A crossing edge keeps both end nodes, even when one lies far outside the frame.
      if (BusRouteGeometry.crosses(graph, edge, bounds)) {
	endPoints.add(edge.source());
	endPoints.add(edge.target());
      } else {
	collector.addEdge(edge);
      }
    }

    /* Nodes outside the frame are taken out unless they are
     * end nodes of an edge crossing the frame.
     */
    for (NodeCursor nc = graph.getNodeCursor(); nc.valid(); nc.next()) {
      Node2 node = nc.node();

      NodeLayout ngeo = graph.getNodeLayout(node);
      // Any overlap with the frame keeps a node, so partly covered nodes stay.
      if (!bounds.intersects(ngeo.getX(), ngeo.getY(), ngeo.getWidth(), ngeo.getHeight())) {
	// Keeping these nodes ensures every edge left in the graph still has both its end nodes.
	if (!endPoints.contains(node)) {
	  collector.addNode(node);
	}
      }
    }

    /* Surround the frame with four dummy nodes. */
    Node2 west = graph.createNode();

    // Each bar is 10 thick and overhangs the frame by 10 at both ends, so the corners close. For a
    // frame at (0,0) sized 100x60, west is (-10,-10) 10x80, east (100,-10) 10x80, north (-10,-10)
    // 120x10 and south (-10,60) 120x10.
    graph.setSize(west, 10, 20 + bounds.getHeight());
    graph.setLocationXY(west, bounds.getX() - 10, bounds.getY() - 10);

    Node2 east = graph.createNode();

    graph.setSize(east, 10, 20 + bounds.getHeight());
    graph.setLocationXY(east, bounds.getX() + bounds.getWidth(), bounds.getY() - 10);

    Node2 north = graph.createNode();

    graph.setSize(north, 20 + bounds.getWidth(), 10);
    graph.setLocationXY(north, bounds.getX() - 10, bounds.getY() - 10);

    Node2 south = graph.createNode();

    graph.setSize(south, 20 + bounds.getWidth(), 10);
    graph.setLocationXY(south, bounds.getX() - 10, bounds.getY() + bounds.getHeight());

    /* Run the core layouter on the reduced graph. */
    getDelegate().doLayout(graph);

    /* Remove all dummy nodes. */
    graph.removeNode(west);
    graph.removeNode(east);
    graph.removeNode(north);
    graph.removeNode(south);

    /* Restore the collected elements. */
    collector.release();
  }

  /**
   * Sets the number of nodes and edges from which on this
   * stage routes only a part of the graph.
   *
   * @param	threshold	the number of nodes and edges from which on
   *				this stage will be used.
   */
  public void setThreshold(int threshold) {
    // Zero or a negative value routes partially whenever the router's mode is non-zero, since the
    // sum is never negative.
    this.threshold = threshold;
  }

  /**
   * Returns the number of nodes and edges from which on this
   * stage routes only a part of the graph.
   *
   * @return	the number of nodes and edges from which on
   *		this stage will be used.
   */
  public int getThreshold() {
    return threshold;
  }

  /**
   * Returns the first OrthogonalEdgeRouter in the chain of core
   * layouters, or null if there is none.
   *
   * @return	the edge router stage.
   */
  RouterState findEdgeRouter() {
    Keys core = getDelegate();

    /* Find the first edge router for the core layouter. */
    while (core instanceof LayoutStage) {
      if (core instanceof RouterState) {
	return (RouterState) core;
      }

      core = ((LayoutStage) core).getDelegate();
    }

    return null;
  }

  /**
   * True only for a non-zero mode and at least threshold nodes plus edges. For example, 150 nodes
   * and 50 edges at threshold 200 count as routable.
   */
  boolean isRoutable(AbstractGraphLayout graph, RouterState router) {
    /* Check if only a subgraph is routable. */
    if (router.getMode() == 0) {
      return false;
    }

    /* Check for size of graph. */
    if (graph.getEdgeCount() + graph.getNodeCount() < getThreshold()) {
      return false;
    }

    return true;
  }
}
