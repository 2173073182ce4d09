/*
 * Stand-in for the diagram view framework, which cannot be had here: only the members this
 * library calls, doing the plain work.
 */
package app.diagram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.graph.Edge;
import app.graph.Graph;

/**
 * The graph a view shows, with what it paints besides and the figures its edges end at.
 */
public class Model extends Graph {
  private final List paintables = new ArrayList();
  private final Map sourceAnchors = new HashMap();
  private final Map targetAnchors = new HashMap();

  public void addPaintable(Paintable paintable) {
    paintables.add(paintable);
  }

  public void removeState(Paintable paintable) {
    paintables.remove(paintable);
  }

  List getPaintables() {
    return paintables;
  }

  public void setAnchor(Edge edge, boolean source, Figure anchor) {
    (source ? sourceAnchors : targetAnchors).put(edge, anchor);
  }

  Figure getAnchor(Edge edge, boolean source) {
    return (Figure) (source ? sourceAnchors : targetAnchors).get(edge);
  }

  /**
   * Nothing selects an edge here, so none is selected.
   */
  public boolean isSelected(Edge edge) {
    return false;
  }
}
