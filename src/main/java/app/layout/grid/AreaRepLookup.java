package app.layout.grid;

import app.base.DataLookup;
import app.base.Node;
import app.util.LookupAdapter;

class AreaRepLookup extends LookupAdapter {
  private final Node areaRep;
  private final DataLookup nodeIdMap;
  private final Node areaGroup;
  private final DataLookup origGroupParentMap;
  private final AreaRouteBuilder owner;

  AreaRepLookup(
      AreaRouteBuilder owner, Node areaRep,
      DataLookup nodeIdMap, Node areaGroup,
      DataLookup origGroupParentMap
  ) {
    this.owner = owner;
    this.areaRep = areaRep;
    this.nodeIdMap = nodeIdMap;
    this.areaGroup = areaGroup;
    this.origGroupParentMap = origGroupParentMap;
  }

  /**
   * The area node reports areaGroup's id as its parent, which places it inside that group. Every
   * other node keeps its original parent id.
   */
  public Object get(Object node) {
    if (node == areaRep) {
      return nodeIdMap.get(areaGroup);
    }
    return origGroupParentMap.get(node);
  }
}
