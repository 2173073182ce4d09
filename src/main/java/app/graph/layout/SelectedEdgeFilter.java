/*
 * Decides for each edge, through getBool, whether the group-node routing handles it, by combining
 * the mode byte origSOA with the selection, group-border and group maps.
 */
package app.graph.layout;

import app.graph.Edge;
import app.graph.IntMap;
import app.graph.NodeMap;
import app.util.ForwardingMap;

/**
 * Tells the GroupNodeRouterStage which edges are selected.
 */
class SelectedEdgeFilter extends ForwardingMap {
  private final byte origSOA;
  private final NodeMap selOrigDP;
  private final NodeMap selNodesDP;
  private final IntMap groupBorderMap;
  private final NodeMap groupDP;
  private final GroupNodeRouterStage outer;
  
  SelectedEdgeFilter(GroupNodeRouterStage outer, byte origSOA, NodeMap selOrigDP, NodeMap selNodesDP,
                     IntMap groupBorderMap, NodeMap groupDP) {
    this.outer = outer;
    this.origSOA = origSOA;
    this.selOrigDP = selOrigDP;
    this.selNodesDP = selNodesDP;
    this.groupBorderMap = groupBorderMap;
    this.groupDP = groupDP;
  }
  
  public boolean getBool(Object obj) {
    Edge e = (Edge)obj;
    boolean ret=true;
    // In mode 2 an edge must be marked in selOrigDP.
    if( origSOA == 2 ) {
      if( ! selOrigDP.getBool(e) )
        ret=false;
    }
    if( ret ) {
      // Mode 4 keeps an edge only if its source or target is marked in selNodesDP. In every other
      // mode, an edge whose source is marked in groupBorderMap is dropped.
      if( origSOA == 4 ) {
        if( selNodesDP.getBool(e.source()) || selNodesDP.getBool(e.target()) )
          ret=true;
        else
          ret=false;
      } else {
        if( groupBorderMap.getBool(e.source()) )
          ret=false;
      }
    }
    if( ret )
      // with a group map, at least one end has to belong to a group
      return groupDP == null || groupDP.getBool(e.source()) || groupDP.getBool(e.target());
    return ret;
  }
}
