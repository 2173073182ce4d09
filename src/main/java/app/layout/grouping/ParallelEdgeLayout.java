/*
 * Finds degree-2 nodes that sit between the same pair of end nodes and builds a layout for each
 * large enough group. createEdges records the graph and its source-flag and original-id providers,
 * then puts a PrefLengthLookup under the original-id key. finishAll puts the recorded provider
 * back, or removes the key if there was none, so it relies on createEdges having run first. Each
 * group is keyed by its pair of end nodes and a group key, and becomes a curved or multi-parallel
 * edge layout depending on the routing mode and group size.
 */
package app.layout.grouping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.graph.Edge;
import app.graph.EdgeMap;
import app.graph.IntMap;
import app.graph.ItemList;
import app.graph.Node2;
import app.graph.NodeCursor;
import app.graph.NodeCollection;
import app.graph.NodeMap;
import app.layout.AbstractGraphLayout;
import app.layout.core.LayoutFacade;
import layout.group.Guide;
import app.util.Maps;

/**
 * Layouter for groups of degree-2 nodes that connect the same pair of nodes.
 */
class ParallelEdgeLayout extends EdgeLayoutBase
{
  //-------------------------------------------------------------------------
  // fields

  private AbstractGraphLayout layoutGraph2;
  /**
   * Holds the original-id provider that the graph had before createEdges replaced it.
   */
  private NodeMap groupIdMap;
  /**
   * Edge flag provider; a nonzero double marks an edge as a dummy in buildPairKey.
   */
  private NodeMap edgeFlagMap;
  /**
   * Groups smaller than this are dropped. A value below 3 also turns on the count set in
   * collectEdgeGroups.
   */
  private int minSizeToLayout;

  //-------------------------------------------------------------------------
  // construction

  ParallelEdgeLayout(LayoutFacade parent, IntMap groupMap)
  {
    super(parent, groupMap);
    minSizeToLayout = parent.getMinGroupSize();
  }

  //-------------------------------------------------------------------------
  // outer layout

  public void finishAll()
  {
    if (groupIdMap != null) {
      layoutGraph2.setDataProvider(LayoutFacade.ORIGINAL_ID_KEY, groupIdMap);
    } else {
      layoutGraph2.removeDataProvider(LayoutFacade.ORIGINAL_ID_KEY);
    }
    super.finishAll();
  }

  //-------------------------------------------------------------------------
  // factory

  /**
   * The value used to lookup the group key.
   */
  protected Object valueOrDefault(Node2 n)
  {
    if (!layoutGraph.hasDirectedEdges()) {
      // without directed edges no group key is used
      return NO_VALUE;
    }
    return super.valueOrDefault(n);
  }

  List createEdges(AbstractGraphLayout g2)
  {
    this.layoutGraph2 = g2;
    edgeFlagMap = g2.getDataProvider(LayoutFacade.SOURCE_KEY);
    groupIdMap = g2.getDataProvider(LayoutFacade.ORIGINAL_ID_KEY);

    EdgeMap reversedEdgeMap = Maps.createEdgeMap();
    // The same reversedEdgeMap is handed to this lookup and to every group layout below, so all of
    // them share one map.
    g2.setDataProvider(LayoutFacade.ORIGINAL_ID_KEY,
      new PrefLengthLookup(this, reversedEdgeMap));

    ArrayList l = new ArrayList();
    IntMap edge2IntMap = Maps.createIntMap();
    NodeCollection[] groups = collectEdgeGroups(g2, edge2IntMap);
    final int edgeRoutingType = layoutGraph.getMode();
    for (int i = 0, n = groups.length; i < n; i++) {
      NodeCollection g = groups[i];
      // The first node's entry is the key object that was stored as a candidate, so it carries any
      // reversed mark set while resolving conflicts.
      final NodePairKey egk = (NodePairKey) edge2IntMap.get(g.firstNode());
      final AbstractGroupBuilder c;
      // Mode 2 always gives curved edges, and groups of fewer than 4 nodes are curved in any mode.
      // For example, a 5-node group in mode 3 becomes a multi-parallel layout with its flag set to
      // true.
      if (edgeRoutingType == 2
        || g.size() < 4) {
        c = new CurvedEdgeLayout(egk.first, egk.second, g, g2, layoutGraph, reversedEdgeMap);
      }
      else {
        c = new MultiParallelEdgeLayout(egk.first, egk.second, g, g2, layoutGraph, reversedEdgeMap,
          edgeRoutingType == 3, egk.reversed());
      }
      l.add(c);
    }
    return l;
  }

  //-------------------------------------------------------------------------
  // core helper

  private NodePairKey buildPairKey(Node2 n, Node2 n1, Node2 n2, HashSet count)
  {
    // both neighbors are identical
    if (n1 == n2) {
      // A node whose two edges reach the same neighbor does not connect a pair.
      return null;
    }

    // with a small minimum group size, skip neighbors of degree 2 that are grouped already
    if (minSizeToLayout < 3 && count != null) {
      // A degree-2 neighbor that was already grouped means this node continues a chain rather than
      // starting a parallel branch.
      if (n1.degree() == 2 && count.contains(n1)) {
        return null;
      }
      if (n2.degree() == 2 && count.contains(n2)) {
        return null;
      }
    }

    // Check if the edges are dummies.
    // If so, get original adjacent nodes as reference points.
    final Edge e1 = n.getEdgeTo(n1);
    final Edge e2 = n.getEdgeTo(n2);
    // Without a flag provider, no edge counts as a dummy.
    final boolean ne1IsDummy = edgeFlagMap != null && edgeFlagMap.getDouble(e1) != 0;
    final boolean ne2IsDummy = edgeFlagMap != null && edgeFlagMap.getDouble(e2) != 0;
    final Object groupKey = valueOrDefault(n);
    if (!ne1IsDummy && !ne2IsDummy) {
      // Neither edge is a dummy, so the key uses the direct neighbors in their list order.
      return new NodePairKey(n1, n2, groupKey, false);
    }
    if (ne1IsDummy && ne2IsDummy) {
      // Both edges are dummies and n lies on a directed path through them, so the key orders the
      // endpoints by edge direction. A path in through e1 gives (e1 source, e2 target), and a path
      // in through e2 gives (e2 source, e1 target).
      if (e1.getTarget() == n && e2.getSource() == n) {
        return new NodePairKey(e1.getSource(), e2.getTarget(), groupKey, true);
      }
      else if (e1.getSource() == n && e2.getTarget() == n) {
        return new NodePairKey(e2.getSource(), e1.getTarget(), groupKey, true);
      }
    }
    // Reached when exactly one edge is a dummy, or when both dummy edges point into n or both
    // point out of it.
    return null;
  }

  private NodeCollection[] collectEdgeGroups(AbstractGraphLayout g2, IntMap em)
  {
    final Guide forker = new Guide(g2);
    final ItemList candidates = new ItemList();
    final HashMap map = new HashMap();
    final HashSet count = (minSizeToLayout < 3) ? new HashSet() : null;
    for (NodeCursor nc = g2.nodeCursor(); nc.ok(); nc.next()) {
      final Node2 n = nc.node();

      // Only drawn degree-2 nodes count, and only when they are not self-loops or guide nodes.
      if (!isDrawn(n) || n.degree() != 2
        || n.edges().edge().isSelfLoop() || forker.isGuide(n)) {
        continue;
      }
      final NodeCollection neighbor = new NodeCollection(n.neighborNodes());
      final Node2 n1 = neighbor.firstNode();
      final Node2 n2 = neighbor.lastNode();
      final Node2 parent1 = forker.groupOf(n);
      final NodePairKey pairKey = buildPairKey(n, n1, n2, count);
      // n and both neighbors must be in the same guide group and have the same directedness.
      if (pairKey == null || parent1 != forker.groupOf(n1) || parent1 != forker.groupOf(n2)
        || !sameDirectedness(n, n1) || !sameDirectedness(n, n2)) {
        continue;
      }
      // Keys that compare equal share one collection, so every node between the same pair with the
      // same group key joins the same group.
      if (map.containsKey(pairKey)) {
        ((NodeCollection) map.get(pairKey)).add(n);
      }
      else {
        map.put(pairKey, new NodeCollection(n));
        candidates.add(pairKey);
      }
      // em keeps an entry even for nodes whose group is dropped later for being too small.
      em.put(n, pairKey);
      if (count != null) {
        count.add(n);
      }
    }

    // remove types with not enough members
    for (Iterator nl = candidates.iterator(); nl.hasNext();) {
      // For example, with a minimum size of 3, a group of 2 nodes is removed here.
      if (((NodeCollection) map.get(nl.next())).size() < minSizeToLayout) {
        nl.remove();
      }
    }

    // copy set to array
    NodeCollection[] groups = new NodeCollection[candidates.size()];
    int nType = 0;
    boolean undecided = false;

    HashMap groupNodes = new HashMap();
    for (Iterator nl = candidates.iterator(); nl.hasNext(); ) {
      NodePairKey groupKey = (NodePairKey) nl.next();
      // Dropping the group key shows which groups share a pair of end nodes and differ only in
      // their key.
      NodePairKey pairOnlyKey = new NodePairKey(groupKey.first, groupKey.second, NO_VALUE, groupKey.viaDummies);
      List l;
      if (groupNodes.containsKey(pairOnlyKey)) {
        l = ((List) groupNodes.get(pairOnlyKey));
        undecided = true;
      }
      else {
        l = new ArrayList();
        groupNodes.put(pairOnlyKey, l);
      }
      l.add(groupKey);
      groups[nType++] = (NodeCollection) map.get(groupKey);
    }
    // now workout conflicts: groups that differ only in their key are marked
    if (undecided) {
      // Every key in a list with more than one entry is marked reversed, so all groups on a shared
      // pair are treated alike.
      for (Object groupKey : groupNodes.keySet()) {
        List l = (List) groupNodes.get(groupKey);
        if (l.size() > 1) {
          for (int i = 0; i < l.size(); i++) {
            ((NodePairKey) l.get(i)).setReversed(true);
          }
        }
      }
    }
    forker.release();
    return groups;
  }

  /**
   * Returns null before createEdges has run or when the graph had no original-id provider.
   */
  static NodeMap getGroupIdMap(ParallelEdgeLayout g1)
  {
    return g1.groupIdMap;
  }

}
