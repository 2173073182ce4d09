/*
 * Creates eight grid nodes from a factory and links them with cost edges: twelve passing edges
 * carrying a count and unit costs, and four corner-only edges whose corner cost is scaled from the
 * store's width or height. The node set is built lazily from the list stored under the edge-box
 * key, so that list must be in the store before getNodeSet is first called. cornerEdge reads back
 * the edge between two of the eight nodes by index, such as the ones addCornerCosts creates.
 */
package app.route.connector;

import app.base.Flags;
import java.util.HashSet;
import java.util.List;

  /** Eight grid nodes whose connecting edges carry passing and corner costs,
   * see {@link #addCornerCosts}.
   */
class OrthogonalCostGrid {
    boolean[] visited;
    boolean bendsAllowed;
    boolean dirty;
    boolean ready;
    final GridNode[] corners;
    final LayoutStore graph;
    double weight;
    boolean locked;
    HashSet nodeSet;
    HashSet pending;

  OrthogonalCostGrid (LayoutStore graph,
    RouteGraphFactory factory) {

    this.graph = graph;

    // Nodes are created in index order; an abort leaves the remaining entries null.
    corners = new GridNode[8];
    for (int i = 0; i < corners.length; ++i) {
      corners[i] = factory.createNode();
      if (RouterBase.abortRequested) break;
      }
    }

  boolean hasPending() {
    return pending.size() > 0;
    }

  HashSet getNodeSet() {
    if (nodeSet == null) {
      // Copies the edge-box list on the first call and caches the set; later changes to the stored
      // list are not seen.
      nodeSet = new HashSet((List) graph.get(LayoutKeys.EDGE_BOXES));
      }
    return nodeSet;
    }

  void addCornerCosts(RouteGraphFactory factory, LayoutMetrics metrics, double baseCost) {
    boolean abort = RouterBase.abortRequested;
    double unit = metrics.getUnitCost(),
        delta = metrics.getLength();

    // corner factor derived from width and height of cost grid
    double xCost = graph.getWidth() / baseCost * delta;
    double yCost = graph.getHeight() / baseCost * delta;

    // Edges 0-7, 0-3, 4-7, 4-3, 6-5, 6-1, 2-5 and 2-1 each get a count of 1 and one unit of cost.
    GridEdgeCost aCorner = factory.createEdgeCost(corners[0], corners[7]);
    GridEdgeCost.addCount(aCorner, 1);
    GridEdgeCost.addCost(aCorner, unit);

    aCorner = factory.createEdgeCost(corners[0], corners[3]);
    GridEdgeCost.addCount(aCorner, 1);
    GridEdgeCost.addCost(aCorner, unit);

    aCorner = factory.createEdgeCost(corners[4], corners[7]);
    GridEdgeCost.addCount(aCorner, 1);
    GridEdgeCost.addCost(aCorner, unit);

    aCorner = factory.createEdgeCost(corners[4], corners[3]);
    GridEdgeCost.addCount(aCorner, 1);
    GridEdgeCost.addCost(aCorner, unit);

    aCorner = factory.createEdgeCost(corners[6], corners[5]);
    GridEdgeCost.addCount(aCorner, 1);
    GridEdgeCost.addCost(aCorner, unit);

    aCorner = factory.createEdgeCost(corners[6], corners[1]);
    GridEdgeCost.addCount(aCorner, 1);
    GridEdgeCost.addCost(aCorner, unit);

    aCorner = factory.createEdgeCost(corners[2], corners[5]);
    GridEdgeCost.addCount(aCorner, 1);
    GridEdgeCost.addCost(aCorner, unit);

    aCorner = factory.createEdgeCost(corners[2], corners[1]);
    GridEdgeCost.addCount(aCorner, 1);
    GridEdgeCost.addCost(aCorner, unit);

    // Edges 0-1, 4-5, 6-7 and 2-3 each count twice and cost two units.
    aCorner = factory.createEdgeCost(corners[0], corners[1]);
    GridEdgeCost.addCount(aCorner, 2);
    GridEdgeCost.addCost(aCorner, unit * 2);

    aCorner = factory.createEdgeCost(corners[4], corners[5]);
    GridEdgeCost.addCount(aCorner, 2);
    GridEdgeCost.addCost(aCorner, unit * 2);

    aCorner = factory.createEdgeCost(corners[6], corners[7]);
    GridEdgeCost.addCount(aCorner, 2);
    GridEdgeCost.addCost(aCorner, unit * 2);

    aCorner = factory.createEdgeCost(corners[2], corners[3]);
    GridEdgeCost.addCount(aCorner, 2);
    GridEdgeCost.addCost(aCorner, unit * 2);

    // corner only
    aCorner = factory.createEdgeCost(corners[4], corners[1]);
    // Edges 4-1 and 0-5 take the width-based corner cost, 6-3 and 2-7 the height-based one; these
    // four get no count or unit cost.
    GridEdgeCost.setCornerOnly(aCorner, true);
    GridEdgeCost.setCornerCost(aCorner, xCost);


    aCorner = factory.createEdgeCost(corners[6], corners[3]);
    GridEdgeCost.setCornerOnly(aCorner, true);
    GridEdgeCost.setCornerCost(aCorner, yCost);

    aCorner = factory.createEdgeCost(corners[2], corners[7]);
    GridEdgeCost.setCornerOnly(aCorner, true);
    GridEdgeCost.setCornerCost(aCorner, yCost);

    aCorner = factory.createEdgeCost(corners[0], corners[5]);
    GridEdgeCost.setCornerOnly(aCorner, true);
    GridEdgeCost.setCornerCost(aCorner, xCost);
    
    if (abort) {
      Flags.toggled = !Flags.toggled;
      }
    }

  GridEdgeCost cornerEdge(int index1, int index2) {
    // Indices outside 0 to 7 throw ArrayIndexOutOfBoundsException.
    GridNode a = corners[index1], b = corners[index2];
    return (GridEdgeCost ) a.edgeTo(b);
    }
  }
