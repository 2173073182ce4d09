package app.graph.layout;

import app.graph.NodeMap;
import app.util.ForwardingMap;

/**
 * The port group of an edge end while the scope check of a {@link ConstraintApplier} runs: the
 * data of the edge's record, so that the edges of one group meet at their common nodes. Edges
 * without a record are in no group.
 */
class SourceGroupProvider extends ForwardingMap {
  private final ConstraintApplier applier;

  SourceGroupProvider(ConstraintApplier applier) {
    this.applier = applier;
  }

  public Object get(Object edge) {
    NodeMap records = ConstraintApplier.getInfos(applier);
    MapData record = records == null ? null : (MapData) records.get(edge);
    return record == null ? null : record.getData();
  }
}
