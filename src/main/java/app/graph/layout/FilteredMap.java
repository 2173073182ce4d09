package app.graph.layout;

import app.graph.NodeMap;
import app.util.ForwardingMap;

/**
 * The edges in the scope of a {@link ConstraintApplier}: the selected edges (every edge when no
 * selection is given) whose record is not fixed. Edges without a record are in the scope.
 */
class FilteredMap extends ForwardingMap {
  private final ConstraintApplier applier;
  private final NodeMap selection;
  private final NodeMap records;

  FilteredMap(ConstraintApplier applier, NodeMap selection, NodeMap records) {
    this.applier = applier;
    this.selection = selection;
    this.records = records;
  }

  public boolean getBool(Object edge) {
    if (selection != null && !selection.getBool(edge)) {
      return false;
    }
    MapData record = records == null ? null : (MapData) records.get(edge);
    return record == null || !record.isFixed();
  }
}
