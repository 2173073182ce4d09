/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

import app.graph.Edge;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.Keys;

/**
 * Routes the edges of a view: the core router runs on the layout graph, then the edge ends with a
 * port constraint move onto the figures they end at in the view. ROUTE_KEY maps the layout nodes
 * and edges to those of the view.
 */
public class EdgeRouter implements Keys {
  public static final Object ROUTE_KEY = "app.diagram.EdgeRouter.ROUTE_KEY";

  private final EdgeAligner aligner = new EdgeAligner(this, null);
  private boolean sideAligned;

  /**
   * The core may be null: then only the edge ends move.
   */
  public EdgeRouter(Keys core) {
    aligner.setDelegate(core);
  }

  /**
   * With side alignment, each constrained end moves onto its own figure; without it, the ends at
   * one figure share one point.
   */
  public boolean isSideAligned() {
    return sideAligned;
  }

  public void setSideAligned(boolean sideAligned) {
    this.sideAligned = sideAligned;
  }

  public boolean canLayout(AbstractGraphLayout graph) {
    return aligner.canLayout(graph);
  }

  public void doLayout(AbstractGraphLayout graph) {
    aligner.doLayout(graph);
  }

  /**
   * A painter with one figure, to place figures on layout node boxes.
   */
  static Painter createTransform() {
    PainterWrapper painter = new PainterWrapper();
    painter.addChild(new AnchorPosition(0, 0));
    return painter;
  }

  /**
   * An edge end is marked when the constraint provider holds a value for the edge.
   */
  static boolean isMarked(NodeMap constraints, Edge edge) {
    return constraints != null && constraints.get(edge) != null;
  }
}
