/*
 * Resolves a parent id for a node during routing. The temporary area representative gets the id
 * that nodeIdMap holds for areaGroup, and every other node falls through to origGroupParentMap.
 */
package app.layout.grid;

import app.graph.NodeMap;
import app.graph.Node2;
import app.util.ForwardingMap;

class AreaRepLookup extends ForwardingMap {
  private final Node2 areaRep;
  private final NodeMap nodeIdMap;
  private final Node2 areaGroup;
  private final NodeMap origGroupParentMap;
  private final EdgeRouter2 owner;

  AreaRepLookup(
      EdgeRouter2 owner, Node2 areaRep,
      NodeMap nodeIdMap, Node2 areaGroup,
      NodeMap origGroupParentMap
  ) {
    this.owner = owner;
    this.areaRep = areaRep;
    this.nodeIdMap = nodeIdMap;
    this.areaGroup = areaGroup;
    this.origGroupParentMap = origGroupParentMap;
  }

  public Object get(Object node) {
    // Compared by reference, so only the exact areaRep instance is redirected.
    if (node == areaRep) {
      return nodeIdMap.get(areaGroup);
    }
    return origGroupParentMap.get(node);
  }
}
