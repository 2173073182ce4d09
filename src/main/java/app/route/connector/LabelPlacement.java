package app.route.connector;

import app.graph.Graph;
import app.layout.EdgeRoute;
import app.layout.PortSide;
import app.layout.RouteVisitor;
import java.util.HashSet;

/**
 * Writes the places of the labels that {@link EdgeLabelRouting} puts along the routes: a label
 * placed at a segment in the run takes the box its label box gives it once the routes are done;
 * the other labels keep theirs.
 */
class LabelPlacement implements RouteVisitor {
  private final HashSet placed = new HashSet();

  public void begin(Graph graph) {
    placed.clear();
  }

  public void route(Graph graph, EdgeRoute label, PortSide side) {
    placed.add(label);
  }

  public void route(Graph graph, EdgeRoute label) {
    if (placed.contains(label)) {
      label.setPayload(label.getPlacedBox());
    }
  }

  public void end(Graph graph) {
    placed.clear();
  }
}
