package app.layout.grid;

import app.graph.Edge;
import app.graph.ItemList;
import app.graph.PointCursor;

/**
 * The edges whose bends start at a node record, each with its own cell, and the cell the bends
 * start at (the first one until another is set).
 */
class BendTable {
  private final ItemList edges = new ItemList();
  private PointCursor start;

  /**
   * The cell of the edge, appended when the edge has none yet.
   */
  PointCursor getOrCreate(Edge edge) {
    for (PointCursor cell = edges.firstCell(); cell != null; cell = cell.next()) {
      if (cell.current() == edge) {
        return cell;
      }
    }
    edges.add(edge);
    return edges.lastCell();
  }

  PointCursor getStart() {
    return start != null ? start : edges.firstCell();
  }

  void setStart(PointCursor start) {
    this.start = start;
  }

  int size() {
    return edges.size();
  }
}
