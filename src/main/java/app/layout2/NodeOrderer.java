/*
 * Computes a layer index for every node of a graph whose cycles are reversed first, and acts as
 * the layering step of a layered placement through apply. Both strategies hand group nodes to a
 * SubgraphHider and add a temporary source node with an edge to each node lacking in-edges. They
 * then build a first numbering and sweep the nodes in LayerComparator order, pulling each toward
 * its predecessors into lower layers until a layer's occupancy reaches the maxPasses threshold.
 * The first strategy numbers nodes with RankAssigner or one by one by a reachability cost, then
 * also pushes nodes up toward successors and closes gaps in the numbering. The second strategy
 * repeats passes while the layer count falls.
 */
package app.layout2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.layout.AbstractGraphLayout;
import app.layout.PortConstraintKeys;
import layout.hierarchic.sameLayer.LayeredPlacer;
import layout.hierarchic.sameLayer.LayerList;
import layout.hierarchic.sameLayer.LayoutDataStore;
import layout.hierarchic.sameLayer.NodeAction;
import app.util.SubgraphHider;

/**
 * Serves both as the Layerer that fills the layer map and as the NodeAction that apply hands to
 * LayeredPlacer.
 */
public class NodeOrderer implements Layerer, NodeAction {

  private boolean useFirstStrategy = true;
  /**
   * This value is used in every compaction loop as an occupancy threshold. A layer holding this
   * many nodes and spanning edges stops a node from moving into it when the node can be skipped.
   */
  int maxPasses = 5;

  public boolean getUseFirstStrategy() {
    return useFirstStrategy;
  }

  public void setUseFirstStrategy(boolean useFirstStrategy) {
    this.useFirstStrategy = useFirstStrategy;
  }

  public int getMaxPasses() {
    return maxPasses;
  }

  public void setMaxPasses(int maxPasses) {
    this.maxPasses = maxPasses;
  }

  /**
   * Runs the first strategy and returns the layer count after renumbering. The temporary source is
   * added before numbering so every visible original node has a predecessor. It is removed only
   * after both compaction sweeps, since they skip its edges and test against it by identity.
   */
  private int computeRank(AbstractGraphLayout graph, app.graph.IntMap layers, app.graph.EdgeGroup reversedEdges) {
    
    int result = 0;
    
    SubgraphHider stash = new SubgraphHider(graph);
    layout.group.Guide gs = (layout.group.Guide) graph.getDataProvider("groupingSupport").get(graph);
    for (app.graph.NodeCursor nca = graph.nodes(); nca.valid(); nca.next()) {
      if (gs.isGroupNode(nca.node())) {
        stash.add(nca.node());
      }
    }

    // Every node with no in-edges gets an edge from this node, so canSkipNode can recognise nodes
    // hanging directly off it.
    app.graph.Node2 newSource = graph.createNode();
    for (app.graph.NodeCursor nca = graph.nodes(); nca.valid(); nca.next()) {
      app.graph.Node2 node = nca.node();
      if (node != newSource && node.getInDegree() == 0) { 
        graph.createEdge(newSource, node);
      }
    }

    // With skipRefine the layering comes from RankAssigner, with the new source placed at the
    // lowest possible y. Otherwise orderByPriority gives each node its own index 0 to n-1, n
    // counting the source, so n+1 bounds every layer index the occupancy arrays below must hold.
    if (skipRefine) {
      RankAssigner ranker = new RankAssigner();
      graph.setLocationXY(newSource, 0, -Double.MAX_VALUE);
      result = ranker.assignLayers(graph, layers, reversedEdges);
    } else {
      orderByPriority(graph, layers, newSource);
      result = graph.getNodeCount() + 1;
    }

    app.graph.IntMap rowLen = app.util.Maps.newIntMap(new int[graph.getNodeCount()]);
    for (app.graph.NodeCursor ca = graph.nodes(); ca.valid(); ca.next()) {
      propagateRank(rowLen, ca.node(), layers);
    }

    // For each node, the size of the collection Traversal.newCollection builds from it, with no
    // limit, is stored and later handed to LayerComparator together with the layers.
    app.graph.IntMap sizes = app.util.Maps.newIntMap(new int[graph.getNodeCount()]);
    for (app.graph.NodeCursor ca = graph.nodes(); ca.valid(); ca.next()) {
      app.graph.Node2 node = ca.node();
      app.graph.NodeCollection c = new app.graph.NodeCollection(node);
      sizes.setInt(node, app.algo.Traversal.newCollection(graph, c, Integer.MAX_VALUE).size());
    }

    LayerComparator oc = new LayerComparator(this, layers, sizes);
    app.graph.NodeCollection nodeList = new app.graph.NodeCollection(graph.getNodeArray());
    nodeList.sort(oc);

    app.graph.NodeMap sgm = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_KEY);
    app.graph.NodeMap tgm = graph.getDataProvider(PortConstraintKeys.TARGET_GROUP_KEY);
    // Each node is visited once in comparator order, and the occupancy counts are rebuilt for
    // every node because earlier moves in this loop change them.
    while (!nodeList.isEmpty()) {
      app.graph.Node2 node = nodeList.pollFirst();
      int l = layers.getInt(node);
      int[] nc = new int[result];
      for (app.graph.NodeCursor nci = graph.nodes(); nci.valid(); nci.next()) {
        nc[layers.getInt(nci.node())]++; 
      }
      for (app.graph.EdgeCursor fec = graph.edges(); fec.valid(); fec.next()) {
        app.graph.Edge edge = fec.edge();
        if (newSource == edge.getSource()) {
          continue;
        }
        // An edge adds one to each layer strictly between its endpoints, so an edge from layer 1
        // to layer 4 adds to layers 2 and 3. When both group maps exist, edges whose source and
        // target group values are equal, both null included, add nothing here; equal non-null
        // groups are counted through collectGroupBounds below.
        if ((sgm == null) || (tgm == null) || ((sgm.get(edge) != tgm.get(edge)) && ((sgm.get(edge) == null) || !sgm.get(edge).equals(tgm.get(edge))))) {
          int min = Math.min(layers.getInt(edge.getSource()), layers.getInt(edge.getTarget()));
          int max = Math.max(layers.getInt(edge.getSource()), layers.getInt(edge.getTarget()));
          for (int k = min+1; k <= max-1; k++) {
            nc[k]++;
          }
        }
      }
      Map groups = new HashMap();
      collectGroupBounds(graph, layers, groups);
      Iterator it = groups.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry entry = (Map.Entry)it.next();
        int[] bounds = (int[])entry.getValue();
        for (int k = bounds[0]; k <= bounds[1]; k++) {
          nc[k]++;
        }
      }
      
      int mn = getMaxPasses();

      // cml is the highest layer among the node's predecessors, or -1 without any, so the loop
      // never reaches a predecessor's layer. Example: l = 7 with predecessors on layers 2 and 4
      // gives cml = 4, so only layers 6 and 5 are tried. If layer 6 holds 3 entries against a
      // threshold of 5, the node moves there; if layer 5 then holds 5 and canSkipNode is true, it
      // stays on 6.
      int cml = -1;
      for (app.graph.Edge e = node.firstInEdge(); e != null; e = e.nextInSource()) {
        cml = Math.max(layers.getInt(e.getSource()), cml);
      }
      for (int k = l-1; k > cml; k--) {
        // move the node towards its predecessors while the layer has room or the node cannot be skipped
        if ((nc[k] >= mn) && canSkipNode(node, layers, newSource)) {
          break;
        }
        layers.setInt(node, k);
      }
    }

    // Moves nodes upward toward their successors with the same occupancy rule, result bounding the
    // layer indices.
    orderWithinLevel(graph, layers, result, newSource);
    result = 0;

    // After the temporary source is removed every remaining layer index is lowered by one, and
    // layoutSpacing below then closes any gaps and starts the numbering at zero.
    if (newSource != null) {
      graph.removeNode(newSource);

      for (app.graph.NodeCursor nca = graph.nodes(); nca.valid(); nca.next()) {
        app.graph.Node2 node = nca.node();
        layers.setInt(node, layers.getInt(node) - 1);
      }
    }
    
    for (app.graph.NodeCursor nca = graph.nodes(); nca.valid(); nca.next()) {
      result = Math.max(result, layers.getInt(nca.node()));
    }
    // layoutSpacing writes the compacted numbering back into layers and returns the layer count
    // that callers receive.
    result = layoutSpacing(graph, layers, layers);
    stash.restore();
    return result;
  }

  /**
   * Stores in lens the largest rank among the node and its direct successors; for example rank 3
   * with successors at 5 and 4 stores 5.
   */
  private void propagateRank(app.graph.IntMap lens, app.graph.Node2 node, app.graph.NodeMap ranks) {
    int md = ranks.getInt(node);
    for (app.graph.Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
      md = Math.max(md, ranks.getInt(e.getTarget()));
    }
    lens.setInt(node, md);
  }

  /**
   * Decides whether the downward sweep may stop at a full layer for this node. It is true only for
   * a node with exactly one in-edge whose source is the temporary source, or whose source has more
   * than one out-edge to targets ranked at or above the node. The node itself is one of those
   * targets, so at least one other must qualify. Example: a node on layer 4 whose predecessor has
   * targets on layers 4, 6 and 2 gives count 2, so true.
   */
  private boolean canSkipNode(app.graph.Node2 node, app.graph.IntMap ranks, app.graph.Node2 newSource) {
    if (node.getInDegree() != 1) {
      return false;
    }
    app.graph.Node2 source = node.firstInEdge().getSource();
    if (source == newSource) {
      return true;
    }

    int l = ranks.getInt(node);
    int count = 0;
    for (app.graph.Edge e = source.firstOutEdge(); e != null; e = e.nextOutEdge()) {
      int otherL =  ranks.getInt(e.getTarget());
      if (otherL >= l) {
        count++;
      }
    }
    if (count > 1) {
      return true;
    }

    return false;
  }

  /**
   * Mirror of canSkipNode for the upward sweep: exactly one out-edge, whose target is the
   * temporary source or has more than one in-edge from sources ranked at or below this node, the
   * node itself included.
   */
  private boolean canSkipNodeAbove(app.graph.Node2 node, app.graph.IntMap ranks, app.graph.Node2 newSource) {
    if (node.getOutDegree() != 1) {
      return false;
    }
    app.graph.Node2 target = node.firstOutEdge().getTarget();
    if (target == newSource) {
      return true;
    }

    int l = ranks.getInt(node);
    int count = 0;
    for (app.graph.Edge e = target.firstInEdge(); e != null; e = e.nextInSource()) {
      int otherL =  ranks.getInt(e.getSource());
      if (otherL <= l) {
        count++;
      }
    }
    if (count > 1) {
      return true;
    }

    return false;
  }

  /**
   * When true, computeRank takes its numbering from RankAssigner instead of orderByPriority.
   */
  boolean skipRefine = false;
  public void setSkipRefine(boolean skipRefine) {
    this.skipRefine = skipRefine;
  }
  /**
   * Chooses which edges stay visible for computeOrderPass. Nodes are counted per source group, and
   * each edge at a grouped node gets weight one over that count, 0.25 in a group of four;
   * EdgeMarking.weightedEdges selects edges from these weights. The edges from
   * Traversal.collectEdges are then removed from the graph, selected edges without a group are
   * dropped, and every remaining graph edge outside the selection goes to stash.setEdges.
   */
  private void assignGroupOrder(AbstractGraphLayout graph, SubgraphHider stash) {
    app.graph.NodeMap sgm = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_KEY);

    app.graph.EdgeGroup reversedEdges = app.algo.Traversal.collectEdges(graph);

    Map groupCount = new HashMap();
    for (app.graph.NodeCursor nc = graph.nodes(); nc.valid(); nc.next()) {
      app.graph.Node2 node = nc.node();
      if (sgm != null) {
        Object group = sgm.get(node);
        if (group != null) {
          Integer count = (Integer)groupCount.get(group);
          if (count != null) {
            groupCount.put(group, new Integer(count.intValue() + 1));
          } else {
            groupCount.put(group, new Integer(1));
          }
        }
      }
    }
    // weight the edges of grouped nodes by the size of their group
    app.graph.EdgeMap edgeWeights = app.util.Maps.newEdgeMap();
    for (app.graph.NodeCursor nc = graph.nodes(); nc.valid(); nc.next()) {
      app.graph.Node2 node = nc.node();
      if (sgm != null) {
        Object group = sgm.get(node);
        if (group != null) {
          Integer count = (Integer)groupCount.get(group);
          for (app.graph.EdgeCursor ec = node.edges(); ec.valid(); ec.next()) {
            app.graph.EdgeCursor ec2 = ec;
            if (count != null) {
              edgeWeights.setDouble(ec2.edge(), 1.0 / count.doubleValue());
            } else {
              edgeWeights.setDouble(ec2.edge(), 1.0);
            }
          }
        }
      }
    }
    
    app.graph.EdgeGroup groupEdges = app.algo.EdgeMarking.weightedEdges(graph, edgeWeights);

    // These collected edges are deleted from the graph itself rather than passed to the stash.
    while (!reversedEdges.isEmpty()) {
      graph.removeEdge(reversedEdges.pollFirst());
    }

    for (app.graph.EdgeCursor ec = groupEdges.cursor(); ec.valid(); ec.next()) {
      if (ec.edge().getGroup() == null) {
        groupEdges.removeAt(ec);
      }
    }
    
    app.graph.EdgeGroup removed = new app.graph.EdgeGroup(graph.edges());
    removed.removeAll(groupEdges);
    stash.setEdges(removed);
  }

  /**
   * For each group that is both the source and target group of an edge, records the layers
   * strictly inside its edges: lowest endpoint layer plus one up to highest endpoint layer minus
   * one, widened over all such edges. Example: group edges from layer 2 to 5 and from 1 to 3 give
   * [2, 4]. A lone edge between adjacent layers 2 and 3 gives [3, 2], which the counting loops
   * treat as empty.
   */
  private void collectGroupBounds(app.graph.Graph graph, app.graph.NodeMap layers, Map boundMap) {
    app.graph.NodeMap sourceGroup = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_KEY);
    app.graph.NodeMap targetGroup = graph.getDataProvider(PortConstraintKeys.TARGET_GROUP_KEY);
    for (app.graph.EdgeCursor ec = graph.edges(); ec.valid(); ec.next()) {
      app.graph.Edge edge = ec.edge();
      if ((sourceGroup != null) && (targetGroup != null) &&
              (targetGroup.get(edge) != null)) {
        if (targetGroup.get(edge).equals(sourceGroup.get(edge))) {
          Object groupId = targetGroup.get(edge);
          int[] bounds = (int[])boundMap.get(groupId);
          if (bounds == null) {
            bounds = new int[] {Integer.MAX_VALUE, Integer.MIN_VALUE};
            boundMap.put(groupId, bounds);
          }
          bounds[0] = Math.min(bounds[0], layers.getInt(edge.getSource()) + 1);
          bounds[0] = Math.min(bounds[0], layers.getInt(edge.getTarget()) + 1);
          bounds[1] = Math.max(bounds[1], layers.getInt(edge.getSource()) - 1);
          bounds[1] = Math.max(bounds[1], layers.getInt(edge.getTarget()) - 1);
        }
      }
    }
  }

  /**
   * Fills levels with subtree sizes counted from the root that TreeUtil.findRoot returns.
   */
  private static void computeLevels(app.graph.Graph tree, app.graph.IntMap levels) {
    app.graph.Node2 root = app.algo.TreeUtil.findRoot(tree);
    computeSubtreeSize(root, levels);
  }

  /**
   * Returns one plus the sizes of all children, recursing along out-edges to a depth equal to the
   * longest path below the node. A node reachable along two paths is counted on each, so a root
   * whose children A and B share one child C gets size 5.
   */
  private static int computeSubtreeSize(app.graph.Node2 node, app.graph.IntMap levels) {
    int size = 1;
    for (app.graph.Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
      size += computeSubtreeSize(e.getTarget(), levels);
    }
    levels.setInt(node, size);
    return size;
  }


  /**
   * Copies the tree into a fresh graph, lets GraphChecker.fix adjust the copy, then gives each
   * copy node a value starting from its out-degree. pres holds the index of the node that last
   * marked each node, starting at -1 so no index matches. A neighbour is counted only when its
   * mark differs from the current index, so none is counted twice for one node.
   */
  private static void assignPositions(app.graph.Graph tree, app.graph.IntMap layers) {
    app.graph.Graph newGraph = new app.graph.Graph();
    app.graph.IntMap nodeMap = tree.newIntMap(); // nodes in tree mapped to nodes in newGraph 
    app.graph.IntMap backMap = newGraph.newIntMap();
    for (app.graph.NodeCursor nc = tree.nodes(); nc.valid(); nc.next()) {
      app.graph.Node2 findViewNode = newGraph.createNode();
      nodeMap.set(nc.node(), findViewNode);
      backMap.set(nc.node(), findViewNode);
    }
    for (app.graph.EdgeCursor ec = tree.edges(); ec.valid(); ec.next()) {
      app.graph.Edge edge = ec.edge();
      newGraph.createEdge((app.graph.Node2)nodeMap.get(edge.getSource()),
             (app.graph.Node2)nodeMap.get(edge.getTarget()));
    }
    app.algo.GraphChecker.fix(newGraph);
    app.graph.IntMap pres = newGraph.newIntMap();
    for (app.graph.NodeCursor nc = newGraph.nodes(); nc.valid(); nc.next()) {
      pres.setInt(nc.node(), -1);
    }
    app.graph.NodeCursor rc = newGraph.nodes();
    while (rc.valid()) {
      app.graph.Node2 node = rc.node();
      int nodeIndex = node.getIndex();
      int level = node.getOutDegree();
      for (app.graph.Edge pe = node.firstOutEdge(); pe != null; pe = pe.nextOutEdge()) {
        pres.setInt(pe.getTarget(), node.getIndex());
      }
      app.graph.Edge se = node.firstOutEdge();
      while (se != null) {
        app.graph.Edge pe = node.firstInEdge();
        while (pe != null) {
          app.graph.Node2 sibling = pe.getSource();
          if (pres.getInt(sibling) != nodeIndex) {
            pres.setInt(sibling, nodeIndex);
            level++;
          }
          pe = se.nextInSource();
        }
        se = se.nextOutEdge();
      }
      layers.setInt(backMap.get(node), level);
      rc.next();
    }
  }
  
  /**
   * Cost used by orderByPriority, as a count of marks. It first marks along out-edges everything
   * reachable from the node and its unplaced siblings, counting newly marked nodes, and then adds
   * the placed nodes to that set. From each node of the set it walks back along in-edges through
   * unblocked nodes, counting a node the first time it enters temp. Example without a source-group
   * map: chain s to a to b with only s placed, node a scores 2 forward plus 3 backward, which
   * gives 5.
   */
  int countMovedNodes(app.graph.Graph graph, app.graph.Node2 node, boolean[] placed) {
    int countUnblocked = 0;
    {
      boolean[] preventing = new boolean[graph.getNodeCount()];
      app.graph.NodeCollection otherNodes = collectSiblings(graph, node, placed);

      for (app.graph.NodeCursor nca = otherNodes.cursor(); nca.valid(); nca.next()) {
        countUnblocked += markReachable(nca.node(), preventing);
      }
      
      for (app.graph.NodeCursor nca = graph.nodes(); nca.valid(); nca.next()) {
        app.graph.Node2 nca1 = nca.node();
        if (placed[nca1.getIndex()]) {
          preventing[nca1.getIndex()] = true;
        }
      }
      
      boolean[] blocked = new boolean[graph.getNodeCount()];

      for (int k = 0; k < preventing.length; k++) {
        blocked[k] = placed[k] || preventing[k];
      }

      boolean[] temp = new boolean[graph.getNodeCount()];
      for (app.graph.NodeCursor nca = graph.nodes(); nca.valid(); nca.next()) {
        app.graph.Node2 nca1 = nca.node();
        if (preventing[nca1.getIndex()]) {
          countUnblocked += markReachableFrom(nca1, blocked, temp);
          // temp is never cleared and everything it holds joins blocked before the next start, so
          // each node adds at most one to the backward count.
          for (int k = 0; k < temp.length; k++) {
            blocked[k] |= temp[k];
          }
        }
      }
    }
    return countUnblocked;
  }

  /**
   * Returns the node plus, when a source-group map exists and the node has exactly one in-edge,
   * every unplaced other target of that edge's source whose connecting edge carries the identical
   * group object. Groups are compared with ==, so equal but distinct objects do not match.
   */
  private app.graph.NodeCollection collectSiblings(app.graph.Graph graph, app.graph.Node2 node, boolean[] placed) {
    app.graph.NodeCollection result = new app.graph.NodeCollection(node);
    app.graph.NodeMap sgap = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_KEY);
    if (sgap != null) {
      if (node.getInDegree() == 1) { // otherwise we do not care
        app.graph.Edge ne = node.firstInEdge();
        Object ng = sgap.get(ne);        
        app.graph.Edge se = ne.getSource().firstOutEdge();
        while (se != null) {
          if ((se != ne) && (sgap.get(se) == ng)) {
            if (!placed[se.getTarget().getIndex()]) {
              result.add(se.getTarget());
            }
          }
          se = se.nextOutEdge();
        }
      }
    }
    return result;
  }
  
  /**
   * Depth-first over out-edges, returning how many nodes were newly set in reachable; targets
   * already marked are not entered, and recursion depth grows with path length.
   */
  private int markReachable(app.graph.Node2 node, boolean[] reachable) {
    int countReached = 0;
    if (!reachable[node.getIndex()]) {
      countReached++;
      reachable[node.getIndex()] = true;
    }
    for (app.graph.Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
      app.graph.Node2 target = e.getTarget();
      if (reachable[target.getIndex()]) {
        continue;
      }
      countReached += markReachable(target, reachable);
    }
    return countReached;
  }

  /**
   * Backward counterpart of markReachable: walks in-edges, entering no source set in placed or
   * already set in preventing, and returns how many nodes it newly set. The start node is counted
   * when unmarked, even if placed is set for it.
   */
  private int markReachableFrom(app.graph.Node2 node, boolean[] placed, boolean[] preventing) {
    int countReached = 0;
    if (!preventing[node.getIndex()]) {
      countReached++;
      preventing[node.getIndex()] = true;
    }
    for (app.graph.Edge e = node.firstInEdge(); e != null; e = e.nextInSource()) {
      app.graph.Node2 source = e.getSource();
      if (placed[source.getIndex()]) {
        continue;
      }
      if (preventing[source.getIndex()]) {
        continue;
      }
      countReached += markReachableFrom(source, placed, preventing);
    }
    return countReached;
  }

  /**
   * Gives every node a distinct layer 0, 1, 2, ... in a topological order, picking at each step
   * the ready node with the lowest countMovedNodes cost. A node becomes ready when degrees, its
   * in-degree counted down as predecessors are placed, reaches zero. Nodes on a cycle never get
   * there and keep whatever layer they had.
   */
  private void orderByPriority(app.graph.Graph graph, app.graph.IntMap layers, app.graph.Node2 newSource) {
    int[] degrees = new int[graph.getIndexLimit()];
    app.graph.NodeCollection insertable = new app.graph.NodeCollection();
    boolean[] placed = new boolean[graph.getNodeCount()];
    app.graph.NodeCursor nco = graph.nodes();
    while (nco.valid()) {
      app.graph.Node2 node = nco.node();
      degrees[node.getIndex()] = node.getInDegree();
      if (node.getInDegree() == 0) {
        insertable.add(node);
      }
      nco.next();
    }
    int order = 0;
    while (!insertable.isEmpty()) {
      // find the best element
      app.graph.PointCursor best = null;
      int minMoveCounts = Integer.MAX_VALUE;
      app.graph.PointCursor cur = insertable.headCursor();
      while (cur != null) {
        app.graph.Node2 n1 = (app.graph.Node2)cur.getValue();
        int moveCount = countMovedNodes(graph, n1, placed);
        // A candidate that isBlockedBy reports is made cheaper by the full node count. With 6
        // nodes, costs 4 and 7 where the second is blocked become 4 and 1, so the second is
        // picked; ties keep the earlier candidate because the comparison is strict.
        if (isBlockedBy(graph, n1, placed, newSource)) {
          moveCount -= graph.getNodeCount();
        }
        if (moveCount < minMoveCounts) {
          minMoveCounts = moveCount;
          best = cur;
        } 
        cur = cur.next();
      }
      app.graph.Node2 bestNode = (app.graph.Node2)best.getValue();
      insertable.removeCursor(best);
      int index = bestNode.getIndex();
      app.graph.Edge oe = bestNode.firstOutEdge();
      while (oe != null) {
        int toIndex = oe.getTarget().getIndex();
        degrees[toIndex]--;
        if (degrees[toIndex] == 0) {
          insertable.add(oe.getTarget());
        }
        oe = oe.nextOutEdge();
      }
      placed[bestNode.getIndex()] = true;
      layers.setInt(bestNode, order++);
    }
  }

  /**
   * True when some edge runs from a placed node, other than the temporary source, to an unplaced
   * target, and the node equals that target or reaches it through unplaced nodes. A fresh
   * reachability array is built for each such edge.
   */
  private boolean isBlockedBy(app.graph.Graph graph, app.graph.Node2 node, boolean[] placed, app.graph.Node2 newSource) {
    app.graph.EdgeCursor ec = graph.edges();
    while (ec.valid()) {
      app.graph.Edge edge = ec.edge();
      if (edge.getSource() != newSource) {
        if (placed[edge.getSource().getIndex()]) {
          if (!placed[edge.getTarget().getIndex()]) {
            app.graph.Node2 node2 = edge.getTarget();
            boolean[] reachable = new boolean[graph.getNodeCount()];
            markReachableFrom(node2, placed, reachable);
            if (reachable[node.getIndex()]) {
              return true;
            }
          }
        }
      }
      ec.next();
    }
    return false;
  }

  /**
   * Upward counterpart of the compaction in computeRank: nodes taken in OrderComparator order move
   * from their layer toward, but never onto, the lowest layer of their successors, with occupancy
   * counted the same way. levelCount must exceed every layer index in use, since nc is indexed by
   * layer.
   */
  private void orderWithinLevel(app.graph.Graph graph, app.graph.IntMap layers, int levelCount, app.graph.Node2 newSource) {

    OrderComparator oc = new OrderComparator(this, layers); 
    app.graph.NodeCollection nodeList = new app.graph.NodeCollection(graph.getNodeArray());
    nodeList.sort(oc);

    app.graph.NodeMap sgm = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_KEY);
    app.graph.NodeMap tgm = graph.getDataProvider(PortConstraintKeys.TARGET_GROUP_KEY);
    while (!nodeList.isEmpty()) {
      app.graph.Node2 node = nodeList.pollFirst();
      int l = layers.getInt(node);
      int[] nc = new int[levelCount];
      for (app.graph.NodeCursor nci = graph.nodes(); nci.valid(); nci.next()) {
        nc[layers.getInt(nci.node())]++; 
      }
      for (app.graph.EdgeCursor fec = graph.edges(); fec.valid(); fec.next()) {
        app.graph.Edge edge = fec.edge();
        if (newSource == edge.getSource()) {
          continue;
        }
        if ((sgm == null) || (tgm == null) || ((sgm.get(edge) != tgm.get(edge)) && ((sgm.get(edge) == null) || !sgm.get(edge).equals(tgm.get(edge))))) {
          int min = Math.min(layers.getInt(edge.getSource()), layers.getInt(edge.getTarget()));
          int max = Math.max(layers.getInt(edge.getSource()), layers.getInt(edge.getTarget()));
          for (int k = min+1; k <= max-1; k++) {
            nc[k]++;
          }
        }
      }
      Map groups = new HashMap();
      collectGroupBounds(graph, layers, groups);
      Iterator it = groups.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry entry = (Map.Entry)it.next();
        int[] bounds = (int[])entry.getValue();
        for (int k = bounds[0]; k <= bounds[1]; k++) {
          nc[k]++;
        }
      }
      
      int mn = getMaxPasses();

      int cml = Integer.MAX_VALUE;
      for (app.graph.Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        cml = Math.min(layers.getInt(e.getTarget()), cml);
      }
      // Nodes without successors leave cml at Integer.MAX_VALUE and stay on their layer.
      if (!(cml < Integer.MAX_VALUE)) {
        continue;
      }

      // Example: a node on layer 2 with successors on layers 6 and 8 gives cml = 6, so layers 3 to
      // 5 are tried in turn. It takes each layer that is under the threshold, or any layer when
      // canSkipNodeAbove is false, and stops at the first full layer where it may be skipped.
      for (int k = l+1; k < cml; k++) {
        // move the node towards its successors while the layer has room or the node cannot be skipped
        if ((nc[k] < mn) || !canSkipNodeAbove(node, layers, newSource)) {
          layers.setInt(node, k);
        } else {
          break;
        }
      }
    }
  }

  /**
   * Writes into group a numbering that starts at zero and returns the layer count, or 0 for an
   * empty graph; adjust collects the lowest rank plus every gap. Example: ranks 2, 2, 5, 6 become
   * 0, 0, 1, 2, adjust growing from 2 to 4 at the jump from 2 to 5, and 3 is returned.
   */
  private int layoutSpacing(app.graph.Graph graph, app.graph.NodeMap ranks, app.graph.Group group) {
    if (graph.isEmpty()) {
      return 0;
    }
    // renumber the layers in rank order so that no empty layer remains
    app.graph.Node2[] order = graph.getNodeArray();
    app.util.MathUtil.sortByKeys(order, app.util.MathUtil.keysOf(ranks));
    int first = ranks.getInt(order[0]);
    int lr = first;
    int adjust = first;
    for (int k = 0; k < order.length; k++) {
      int nr = ranks.getInt(order[k]);
      if (nr - lr > 1) {
        adjust += nr - lr - 1;
      }
      group.setInt(order[k], nr - adjust);
      lr = nr;
    }
    return lr - adjust + 1;
  }

  
  /**
   * Fills layers for every node and returns the layer count; useFirstStrategy picks computeRank
   * over computeOrderBest.
   */
  public int assignLayers(AbstractGraphLayout graph, app.graph.IntMap layers, app.graph.EdgeGroup reversedEdges) {
    // Both strategies need a graph without cycles.
    OrderedKey.reverseCycles(graph, reversedEdges);
    if (useFirstStrategy) {
      return computeRank(graph, layers, reversedEdges);
    } else { 
      return computeOrderBest(graph, layers, reversedEdges);
    }
  }

  /**
   * Runs one pass that builds a fresh numbering, then passes that refine the numbering already in
   * layers, for as long as each lowers the layer count. The loop ends on the first pass that does
   * not improve, so layers hold that pass's result. Example: counts 9, 7, 6, 6 stop after the
   * fourth pass and return 6.
   */
  private int computeOrderBest(AbstractGraphLayout graph, app.graph.IntMap layers, app.graph.EdgeGroup reversedEdges) {
    int layerCount = computeOrderPass(graph, layers, reversedEdges, false);
    int newCount = computeOrderPass(graph, layers, reversedEdges, true);
    while (layerCount > newCount) {
      layerCount = newCount; 
      newCount = computeOrderPass(graph, layers, reversedEdges, true);
    }
    return newCount;
  }

  
  /**
   * One pass of the second strategy, returning one more than the highest layer index. With first
   * true it starts from the numbers already in layers, so such a pass needs a complete earlier
   * assignment.
   */
  public int computeOrderPass(AbstractGraphLayout graph, app.graph.IntMap layers, app.graph.EdgeGroup reversedEdges, boolean first) {
    
    SubgraphHider stash = new SubgraphHider(graph);
    layout.group.Guide gs = (layout.group.Guide) graph.getDataProvider("groupingSupport").get(graph);
    for (app.graph.NodeCursor nca = graph.nodes(); nca.valid(); nca.next()) {
      if (gs.isGroupNode(nca.node())) {
        stash.add(nca.node());
      }
    }

    app.graph.EdgeMap edgeWeights = app.util.Maps.newEdgeMap();
    // As in computeRank, a temporary source feeds every node lacking in-edges, and computeLevels
    // below runs with it present.
    app.graph.Node2 setNewSource = graph.createNode();
    for (app.graph.NodeCursor nca = graph.nodes(); nca.valid(); nca.next()) {
      app.graph.Node2 node = nca.node();
      if (node != setNewSource && node.getInDegree() == 0) { 
        app.graph.Edge createEdge = graph.createEdge(setNewSource, node);
        edgeWeights.setBool(createEdge, true);
      }
    }
    assignGroupOrder(graph, stash);

    // subtree sizes of the nodes
    app.graph.IntMap nr = app.util.Maps.newIntMap(new int[graph.getNodeCount()]);
    // The sizes go to graph.setCoordinates and later serve as the key map for LayerComparator.
    computeLevels(graph, nr);
    graph.setCoordinates(null, app.util.MathUtil.valuesOf(nr));
    stash.prepare();

    int maxRank = 0;
    app.graph.IntMap order = app.util.Maps.newIntMap(new int[graph.getNodeCount()]);
    // Without a prior assignment, nodes are numbered 0, 1, 2, ... in the reverse of the order
    // TopologicalSort.allNodes returns. Otherwise each previous number is shifted up by one, the
    // new source set to -1 beforehand so it lands on 0. maxRank ends one above the highest index
    // so nc covers every layer.
    if (!first) {
      app.graph.NodeCollection ordered = app.algo.TopologicalSort.allNodes(graph);
      ordered.reverse();
      for (app.graph.NodeCursor rc = ordered.cursor(); rc.valid(); rc.next()) {
        app.graph.Node2 node = rc.node();
        layers.setInt(node, maxRank++);
      }
    } else {
      layers.setInt(setNewSource, -1);
      maxRank = 0;
      for (app.graph.NodeCursor ra = graph.nodes(); ra.valid(); ra.next()) {
        layers.setInt(ra.node(), layers.getInt(ra.node()) + 1);
        maxRank = Math.max(maxRank, layers.getInt(ra.node()));
      }
      maxRank++;
    }

    for (app.graph.NodeCursor ca = graph.nodes(); ca.valid(); ca.next()) {
      propagateRank(order, ca.node(), layers);
    }
    LayerComparator oc = new LayerComparator(this, layers, nr); 
    app.graph.NodeCollection nodeList = new app.graph.NodeCollection(graph.getNodeArray());
    nodeList.sort(oc);

    app.graph.NodeMap sgm = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_KEY);
    app.graph.NodeMap tgm = graph.getDataProvider(PortConstraintKeys.TARGET_GROUP_KEY);
    // Same downward compaction as in computeRank, here ordered with the subtree sizes.
    while (!nodeList.isEmpty()) {
      app.graph.Node2 node = nodeList.pollFirst();
      int l = layers.getInt(node);
      int[] nc = new int[maxRank];
      for (app.graph.NodeCursor nci = graph.nodes(); nci.valid(); nci.next()) {
        nc[layers.getInt(nci.node())]++; 
      }
      for (app.graph.EdgeCursor fec = graph.edges(); fec.valid(); fec.next()) {
        app.graph.Edge edge = fec.edge();
        if (setNewSource == edge.getSource()) {
          continue;
        }
        if ((sgm == null) || (tgm == null) || ((sgm.get(edge) != tgm.get(edge)) && ((sgm.get(edge) == null) || !sgm.get(edge).equals(tgm.get(edge))))) {
          int min = Math.min(layers.getInt(edge.getSource()), layers.getInt(edge.getTarget()));
          int max = Math.max(layers.getInt(edge.getSource()), layers.getInt(edge.getTarget()));
          for (int k = min+1; k <= max-1; k++) {
            nc[k]++;
          }
        }
      }
      Map groups = new HashMap();
      collectGroupBounds(graph, layers, groups);
      Iterator it = groups.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry entry = (Map.Entry)it.next();
        int[] bounds = (int[])entry.getValue();
        for (int k = bounds[0]; k <= bounds[1]; k++) {
          nc[k]++;
        }
      }
      
      int mn = getMaxPasses();

      int cml = -1;
      for (app.graph.Edge e = node.firstInEdge(); e != null; e = e.nextInSource()) {
        cml = Math.max(layers.getInt(e.getSource()), cml);
      }
      for (int k = l-1; k > cml; k--) {
        // move the node towards its predecessors while the layer has room or the node cannot be skipped
        if ((nc[k] >= mn) && canSkipNode(node, layers, setNewSource)) {
          break;
        }
        layers.setInt(node, k);
      }
    }

    // The temporary source is removed and every index lowered by one; unlike computeRank, no gaps
    // are closed before the count is taken.
    if (setNewSource != null) {
      graph.removeNode(setNewSource);
      for (app.graph.NodeCursor nca = graph.nodes(); nca.valid(); nca.next()) {
        app.graph.Node2 node = nca.node();
        layers.setInt(node, layers.getInt(node) - 1);
      }
    }
    stash.restore();

    int max = 0;
    for (app.graph.NodeCursor nca = graph.nodes(); nca.valid(); nca.next()) {
      max = Math.max(max, layers.getInt(nca.node()));
    }
    return max + 1;
  }

  /**
   * Returns whether at least count nodes have a rows value equal to index, scanning every node on
   * each call.
   */
  private boolean hasEnoughEqual(app.graph.Graph graph, app.graph.NodeMap rows, int index, int count) {
    int eqLayers = 0;
    for (app.graph.NodeCursor ca = graph.nodes(); ca.valid(); ca.next()) {
      app.graph.Node2 node = ca.node();
      if (rows.getInt(node) == index) {
        eqLayers++;
      }
    }
    return eqLayers >= count;
  }

  /**
   * Hands the whole placement to LayeredPlacer, with this object supplying the layering.
   */
  public void apply(AbstractGraphLayout graph, LayerList layers, LayoutDataStore lc) {
    new LayeredPlacer(this).apply(graph, layers, lc);
  }

}
