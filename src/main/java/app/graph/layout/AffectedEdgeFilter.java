/*
 * Boolean lookup that defers to the map given at construction, or reports true for every key when
 * that map is null.
 */
package app.graph.layout;

class AffectedEdgeFilter
  extends app.util.ForwardingMap
{
  private final app.graph.NodeMap originalAffectedEdges;
  private final CompositeLayouter owner;
  
  AffectedEdgeFilter(CompositeLayouter owner, app.graph.NodeMap originalAffectedEdges) {
    this.owner = owner;
    this.originalAffectedEdges = originalAffectedEdges;
  }
  
  public boolean getBool(Object o) {
    return (this.originalAffectedEdges == null || this.originalAffectedEdges.getBool(o));
  }
}
