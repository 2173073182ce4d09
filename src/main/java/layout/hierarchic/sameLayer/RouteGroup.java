package layout.hierarchic.sameLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import app.graph.Edge;
import app.graph.EdgeGroup;
import app.graph.Node2;

/**
 * The edges that share a group key at one layer pair and the group node they are led through;
 * groups of one key in consecutive layer pairs are chained through upper and lower.
 */
final class RouteGroup {
  final Object key;
  final EdgeGroup edges = new EdgeGroup();
  Node2 node;
  /**
   * Edges of the group that still wait for their target group.
   */
  List pending = new ArrayList();
  Set seen = new HashSet();
  /**
   * The partial edge each original edge takes at the group node.
   */
  final Map edgeMap = new HashMap();
  Edge entryEdge;
  Edge exitEdge;
  RouteGroup upper;
  RouteGroup lower;

  RouteGroup(Object key) {
    this.key = key;
  }
}
