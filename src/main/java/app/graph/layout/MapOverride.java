package app.graph.layout;

import app.graph.EdgeMap;
import app.graph.NodeMap;
import app.util.ForwardingMap;

/**
 * The records under {@link LabelContext#INFO_KEY} while the router runs: the changed record of an
 * edge where the scope check of a {@link ConstraintApplier} made one, else the original record.
 */
class MapOverride extends ForwardingMap {
  private final ConstraintApplier applier;
  private final NodeMap original;

  MapOverride(ConstraintApplier applier, NodeMap original) {
    this.applier = applier;
    this.original = original;
  }

  public Object get(Object edge) {
    EdgeMap changes = ConstraintApplier.getPendingChanges(applier);
    Object changed = changes == null ? null : changes.get(edge);
    if (changed != null) {
      return changed;
    }
    return original == null ? null : original.get(edge);
  }
}
