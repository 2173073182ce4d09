/*
 * Places nodes that have exactly one edge, of zero weight, into groups around their single
 * neighbour, and gives each group its layer and extra layers where needed. assignLayers must run
 * first: it collects such leaves, filters them in isCandidate, and sorts the survivors by
 * neighbour into groupsByRoot. It also builds nodeData, markedNodes and pinnedSet. layerNodes then
 * builds one SameLayerGroup per neighbour with createGroup, which splits the leaves over the left,
 * right, upper and lower lists. It places the groups that need no relayout and keeps the rest in
 * pendingGroups. layerNodesWithBounds places those later with an edge router.
 */
package layout.hierarchic.sameLayer;

import app.graph.Consumer;
import app.graph.Edge;
import app.graph.EdgeCursor;
import app.graph.EdgeGroup;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node2;
import app.graph.NodeCollection;
import app.graph.NodeCursor;
import app.graph.NodeMap;
import app.graph.ItemList;
import app.graph.PointIterator;
import app.layout.AbstractGraphLayout;
import app.layout.BlockListener;
import app.layout.EdgeRoute;
import app.layout.FixableFlag;
import app.layout.Keys;
import layout.core.NodeGroupList;
import app.layout.Port;
import layout.group.Guide;
import layout.core.hierarchic.LayoutKeys;
import app.layout.model.GroupState;
import app.util.Maps;
import app.util.PinnedSet;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

class SameLayerAssigner {
  private final ComponentVisitor visitor;
  private final LayoutContext graphInfo;
  private final PostProcessor postProcessor;
  /**
   * Per-edge boolean map read once in the constructor; when it is absent, isEdgeAllowed accepts
   * every edge, which lets leaves take the left or right side.
   */
  private NodeMap candidateKey;
  /**
   * Only set through setGroupMap; while it is null, propagateGroups does nothing.
   */
  private EdgeGroup groupMap;
  /**
   * Keys of memento nodes that carry a Boolean fixed value; created lazily in markGroups and
   * dropped at the end of assignLayers, so only the candidate checks made during that call see it.
   */
  private Consumer markedNodes;
  /**
   * One NodeState per leaf key, built by markGroups only when constraint or memento data exists;
   * while null, the conflict checks pass and createGroup sees no ordering state.
   */
  private Consumer nodeData;
  private NodeCollection rootNodes;
  /**
   * Maps each neighbour (root) to the leaves accepted for it; rootNodes keeps the roots in the
   * order they were first met, which is the order layerNodes builds groups in.
   */
  private IntMap groupsByRoot;
  /**
   * Set by markGroups when an ordered constraint has order -2 (right) or 2 (left); createGroup
   * combines them with the group's layer index to decide whether it sits at the outer layer.
   */
  private boolean hasRightSideEdge;
  private boolean hasLeftSideEdge;
  /**
   * True once any leaf passes isCandidate; both layering passes return at once while it is false.
   */
  private boolean hasCandidates;
  private PinnedSet pinnedSet;
  /**
   * Created and filled by layerNodes; layerNodesWithBounds reads it, so it must not be called
   * before layerNodes has run with candidates present.
   */
  private ItemList pendingGroups;

  SameLayerAssigner(ComponentVisitor visitor,
                    PostProcessor postProcessor,
                    LayoutContext graphInfo,
                    AbstractGraphLayout graph) {
    // May be null when the graph has no such map, which isEdgeAllowed treats as allowing every
    // edge.
    candidateKey = graph
        .getDataMap("y.layout.hierarchic.incremental.UndirectedLayerer.SAME_LAYER_CANDIDATE_DPKEY");
    this.visitor = visitor;
    this.postProcessor = postProcessor;
    this.graphInfo = graphInfo;
  }

  void assignLayers(AbstractGraphLayout graph, NodeMap layering) {
    boolean guard = Toggles.guard;
    // Without a weight map no leaf is collected and hasCandidates stays false, so later passes
    // return at once.
    NodeMap weights = graph.getDataMap(LayoutKeys.LAYER_KEY);
    if (weights == null) {
      return;
    }

    Guide grouping = new Guide(graph);
    NodeCollection leaves = new NodeCollection();
    NodeCursor cursor = graph.nodeCursor();
    int state;
    // collect the leaves that hang on a zero-weight edge
    while (true) {
      // A node counts as a leaf only if the grouping does not contain it, it has exactly one edge,
      // and that edge weight is exactly 0.0; a node whose edge weighs 0.5 is skipped.
      if (cursor.valid()) {
        Node2 node = cursor.node();
        int degree = node.degree();
        state = degree;
        if (guard) {
          break;
        }
        // Isolated nodes get a null edge, but the degree test short-circuits before hasZeroWeight
        // can see it.
        Edge edge = state > 0 ? node.edges().edge() : null;
        if (!grouping.contains(node)
            && degree == 1
            && hasZeroWeight(edge, weights)) {
          leaves.add(node);
        }
        cursor.next();
        if (!guard) {
          continue;
        }
      }
      // State 0 means at least one leaf was found; only then are the data maps read and the shared
      // state built.
      state = leaves.isEmpty() ? 1 : 0;
      break;
    }
    if (state == 0) {
      NodeMap groupIds = graph.getDataMap(GroupState.CELL_KEY);
      NodeMap orders = graph.getDataMap(LayoutKeys.ORDER_KEY);
      NodeMap keys = graph.getDataMap(Keys.GROUP_KEY);
      NodeMap nodeGroups = graph.getDataMap(NodeGroupList.KEY);
      NodeMap edgeLists = graph.getDataMap(Port.SOURCE_KEY);
      NodeMap entries = graph.getDataMap(Port.TARGET_KEY);
      // markGroups must run before the candidate loop, because hasFixedOrderConflict and
      // hasLayerConflict read the nodeData and markedNodes it fills.
      markGroups(graph, leaves, keys);
      // The pinned set exists only when leaves were found; isFreeToMove and createGroup depend on
      // it.
      pinnedSet = new PinnedSet(graph);
      groupsByRoot = Maps.newIntMap();
      rootNodes = new NodeCollection();
      NodeCollection candidates = new NodeCollection();
      NodeCursor leafCursor = leaves.cursor();
      while (true) {
        if (leafCursor.valid()) {
          Node2 leaf = leafCursor.node();
          if (guard) {
            break;
          }
          if (isCandidate(leaf, grouping, keys, groupIds, orders, layering,
                          nodeGroups, edgeLists, entries)) {
            candidates.add(leaf);
            // Leaves are keyed by their only neighbour: leaves a and b both attached to r give
            // groupsByRoot r -> {a, b}, with r added to rootNodes once.
            Node2 root = leaf.edges().edge().opposite(leaf);
            NodeCollection group = (NodeCollection) groupsByRoot.get(root);
            if (group == null) {
              group = new NodeCollection();
              groupsByRoot.put(root, group);
              rootNodes.add(root);
            }
            group.add(leaf);
            hasCandidates = true;
          }
          leafCursor.next();
          if (!guard) {
            continue;
          }
        }
        break;
      }
      // All accepted leaves are pinned together after filtering, so none of them was pinned while
      // the others were tested.
      pinnedSet.setAll(candidates);
    }
    grouping.close();
    // markedNodes is needed only by the checks above, so it is released here; nodeData survives
    // for createGroup.
    markedNodes = null;
  }

  private boolean isFreeToMove(AbstractGraphLayout graph,
                               EdgeRouteFinder finder,
                               Node2 node) {
    boolean guard = Toggles.guard;
    // The node is pinned only while its edge routes are searched and is unpinned right after,
    // whatever the result.
    pinnedSet.set(node, true);

    EdgeRoute[] routes = finder.findRoutes(graph, node.edges().edge(), true);

    pinnedSet.clear(node);
    // A null route array counts as free to move; any route whose listener mode is non-zero, or
    // whose listener is fixed, makes the node not free.
    if (routes != null) {
      for (int i = 0; i < routes.length; i++) {
        BlockListener listener = routes[i].getListener();
        boolean blocked = listener.getMode() != 0;
        if (guard) {
          return blocked;
        }
        if (blocked || listener.isFixed()) {
          return false;
        }
      }
    }
    return true;
  }

  // Records sequence constraints and memento relations between the candidates.
  private void markGroups(AbstractGraphLayout graph,
                          NodeCollection candidates,
                          NodeMap keys) {
    boolean guard = Toggles.guard;

    // Both maps are looked up with the graph itself as key; when neither is present, nodeData
    // stays null and every conflict check passes.
    NodeMap constraintMap = graph.getDataMap(ConstraintFactory.MEMENTO_KEY);
    NodeMap mementoMap = graph.getDataMap(SequenceConstraintsMementoKey.memento);
    if (constraintMap == null && mementoMap == null) {
      return;
    }
    // Every leaf gets an empty state first, so a null lookup later means the key belongs to no
    // leaf.
    nodeData = Maps.newConsumer();
    NodeCursor cursor = candidates.cursor();
    Object source;
    collect:
    while (true) {
      constraints:
      {
        if (cursor.valid()) {
          Object key = keyOf(cursor.node(), keys);
          nodeData.put(key, new NodeState(null));
          cursor.next();
          if (guard) {
            break constraints;
          }
          continue;
        }
        // Scans every graph node's key for a list of constraints; only OrderedItem entries are
        // examined, others are stepped over.
        if (constraintMap != null) {
          NodeMap constraintsByKey = (NodeMap) constraintMap.get(graph);
          if (constraintsByKey != null) {
            NodeCursor nodes = graph.nodeCursor();
            scan:
            while (true) {
              boolean proceed = nodes.valid();
              items:
              while (proceed) {
                Node2 node = nodes.node();
                Object key = keyOf(node, keys);
                ItemList itemList = (ItemList) constraintsByKey.get(key);
                source = itemList;
                if (guard) {
                  break collect;
                }
                if (source != null) {
                  PointIterator it = itemList.iterator();
                  do {
                    if (!it.valid()) {
                      break;
                    }
                    Constraint item = (Constraint) it.current();
                    proceed = item instanceof OrderedItem;
                    if (guard) {
                      continue items;
                    }
                    if (proceed) {
                      OrderedItem ordered = (OrderedItem) item;
                      Object other = ordered.getOther();
                      NodeState state = (NodeState) nodeData.get(key);
                      NodeState otherState = (NodeState) nodeData.get(other);
                      // Orders 2 and -2 set the side flags for the whole assigner, even when
                      // neither end is a leaf.
                      if (ordered.getOrder() == 2) {
                        hasLeftSideEdge = true;
                      }
                      if (ordered.getOrder() == -2) {
                        hasRightSideEdge = true;
                      }
                      // Relations are recorded only if at least one end is a leaf; a non-zero
                      // order flags the leaf states, which hasFixedOrderConflict later rejects,
                      // while order 0 links the two keys both ways.
                      if (state != null || otherState != null) {
                        if (ordered.getOrder() != 0) {
                          if (state != null) {
                            NodeState.setFlag(state, true);
                          }
                          if (otherState != null) {
                            NodeState.setFlag(otherState, true);
                          }
                        } else {
                          if (state != null) {
                            state.addLink(other);
                          }
                          if (otherState != null) {
                            otherState.addLink(key);
                          }
                        }
                      }
                    }
                    it.next();
                  } while (!guard);
                }
                nodes.next();
                if (guard) {
                  break;
                }
                continue scan;
              }
              break;
            }
          }
        }
      }
      if (mementoMap == null) {
        return;
      }
      // The memento is a separate graph stored under the graph key; the code below runs only when
      // it is present.
      source = mementoMap.get(graph);
      break;
    }

    Graph memento = (Graph) source;
    if (memento != null) {
      // indexMap maps graph keys to memento nodes; keysByIndex inverts it so memento edge ends can
      // be turned back into keys, giving null for memento nodes with no graph counterpart.
      Map indexMap = (Map) memento.getDataMap(GraphKeys.NODE_INDEX).get(null);
      NodeMap fixedMap = memento.getDataMap(GraphKeys.FIXED_KEY);
      HashMap keysByIndex = new HashMap<>();
      NodeCursor nodes = graph.nodeCursor();
      while (nodes.valid()) {
        Object key = keyOf(nodes.node(), keys);
        keysByIndex.put(indexMap.get(key), key);
        nodes.next();
        if (guard) {
          return;
        }
        if (guard) {
          break;
        }
      }

      // Each memento edge gives its source state a link to the target key and its target state a
      // link to the source key, with opposite flags; ends that are not leaves get nothing.
      EdgeCursor edges = memento.edgeCursor();
      while (edges.valid()) {
        Edge edge = edges.edge();
        Object sourceKey = keysByIndex.get(edge.source());
        Object targetKey = keysByIndex.get(edge.target());
        NodeState sourceState = (NodeState) nodeData.get(sourceKey);
        if (guard) {
          return;
        }
        if (sourceState != null) {
          sourceState.addOrderedLink(targetKey, false);
        }
        NodeState targetState = (NodeState) nodeData.get(targetKey);
        if (targetState != null) {
          targetState.addOrderedLink(sourceKey, true);
        }
        edges.next();
        if (guard) {
          break;
        }
      }

      if (fixedMap != null) {
        NodeCursor mementoNodes = memento.nodeCursor();
        while (mementoNodes.valid()) {
          Node2 node = mementoNodes.node();
          Object fixed = fixedMap.get(node);
          // Any Boolean value, true or false, marks the node; a missing or non-Boolean value
          // leaves it unmarked.
          if (Boolean.TRUE.equals(fixed) || Boolean.FALSE.equals(fixed)) {
            if (markedNodes == null) {
              markedNodes = Maps.newConsumer();
            }
            markedNodes.putBool(keysByIndex.get(node), true);
          }
          mementoNodes.next();
          if (guard) {
            break;
          }
        }
      }
    }
  }

  /**
   * Every test that returns true rejects the leaf, so a leaf is kept only if it passes all of
   * them.
   */
  private boolean isCandidate(Node2 leaf, Guide grouping,
                              NodeMap keys,
                              NodeMap groupIds,
                              NodeMap orders,
                              NodeMap layering,
                              NodeMap nodeGroups,
                              NodeMap edgeLists,
                              NodeMap entries) {
    Edge edge = leaf.edges().edge();
    Node2 other = edge.opposite(leaf);
    // A root that itself has degree one would form a two-node component, so such pairs are never
    // grouped.
    if (other.degree() == 1) {
      return false;
    }
    if (grouping.contains(other)) {
      return false;
    }
    // Leaf and root must belong to the same group of the grouping.
    if (grouping.groupOf(leaf) != grouping.groupOf(other)) {
      return false;
    }
    if (isBlockedEdge(edge)) {
      return false;
    }
    if (hasPortConstraints(edge)) {
      return false;
    }
    // The layering is optional; when given, the leaf needs a RankInfo with rank 0, and a missing
    // entry also rejects it.
    if (layering != null) {
      RankInfo info = (RankInfo) layering.get(leaf);
      if (info == null || info.rank != 0) {
        return false;
      }
    }
    // A non-empty collection under the edge in the source or target port map, or a non-empty
    // NodeGroupList on the leaf, rejects the leaf.
    if (hasNonEmptyList(edge, edgeLists)
        || hasNonEmptyList(edge, entries)
        || hasPositiveWeight(leaf, nodeGroups)) {
      return false;
    }
    if (hasDifferentValue(leaf, other, groupIds)) {
      return false;
    }
    if (differsInRank(leaf, other, orders)) {
      return false;
    }
    if (hasFixedOrderConflict(leaf, other, keys)) {
      return false;
    }
    if (hasLayerConflict(leaf, other, keys)) {
      return false;
    }
    return true;
  }

  /**
   * An edge whose two end flags both say left, or both say right, counts as blocked; if either
   * flag is missing it is never blocked.
   */
  private boolean isBlockedEdge(Edge edge) {
    LayoutDataProvider data = graphInfo.getLayoutData(edge);

    FixableFlag sourceFlag = data.getSourceFlag();
    FixableFlag targetFlag = data.getTargetFlag();
    if (sourceFlag != null && targetFlag != null) {
      if ((sourceFlag.isLeft() && targetFlag.isLeft())
          || (sourceFlag.isRight() && targetFlag.isRight())) {
        return true;
      }
    }
    return false;
  }

  /**
   * A conflict exists if either key is marked, or the leaf's prev or next list holds any key other
   * than the root's. Keys are compared by reference: prev {rootKey} passes, prev {rootKey, x}
   * fails at x.
   */
  private boolean hasLayerConflict(Node2 node, Node2 other, NodeMap keys) {
    boolean guard = Toggles.guard;
    if (nodeData != null) {
      Object key = keyOf(node, keys);
      NodeState state = (NodeState) nodeData.get(key);
      if (state != null) {
        Object otherKey = keyOf(other, keys);
        if (markedNodes != null
            && (markedNodes.getBool(otherKey) || markedNodes.getBool(key))) {
          return true;
        }
        ItemList prev = state.getPrev();
        if (prev != null) {
          PointIterator it = prev.iterator();
          while (it.valid()) {
            Object current = it.current();
            if (guard) {
              return false;
            }
            if (current != otherKey) {
              return true;
            }
            it.next();
          }
        }
        ItemList next = state.getNext();
        if (next != null) {
          PointIterator it = next.iterator();
          while (it.valid()) {
            if (it.current() != otherKey) {
              return true;
            }
            it.next();
            if (guard) {
              break;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * A leaf flagged by a non-zero ordered constraint always conflicts; otherwise any order-0 link
   * to a key that is not the root's key (by reference) is a conflict.
   */
  private boolean hasFixedOrderConflict(Node2 node, Node2 other, NodeMap keys) {
    boolean guard = Toggles.guard;
    if (nodeData != null) {
      Object key = keyOf(node, keys);
      NodeState state = (NodeState) nodeData.get(key);
      if (state != null) {
        if (NodeState.hasFlag(state)) {
          return true;
        }
        Object otherKey = keyOf(other, keys);
        ItemList others = state.getOthers();
        if (others != null) {
          PointIterator it = others.iterator();
          while (it.valid()) {
            if (otherKey != it.current()) {
              return true;
            }
            it.next();
            if (guard) {
              break;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Any explicit bends, end point or route on the edge keep the leaf out of grouping.
   */
  private boolean hasPortConstraints(Edge edge) {
    LayoutDataProvider data = graphInfo.getLayoutData(edge);
    if (data.getBends() != null || data.getSourcePoint() != null
        || data.getTargetPoint() != null || data.getRoute() != null) {
      return true;
    }
    return false;
  }

  /**
   * Only the leaf's position triggers a difference: no position never differs, a position with
   * none on the root differs, and two positions differ when compareTo is non-zero.
   */
  private static boolean differsInRank(Node2 node,
                                       Node2 other,
                                       NodeMap orders) {
    if (orders != null) {
      Position position = (Position) orders.get(node);
      Position otherPosition = (Position) orders.get(other);
      if (position != null) {
        if (otherPosition != null) {
          if (position.compareTo(otherPosition) != 0) {
            return true;
          }
        } else {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Values are compared by reference; a leaf with no value never differs, even if the root has
   * one.
   */
  private static boolean hasDifferentValue(Node2 node,
                                           Node2 other,
                                           NodeMap values) {
    if (values != null) {
      Object value = values.get(node);
      Object otherValue = values.get(other);
      if (value != null) {
        if (value != otherValue) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Exact comparison, so only a weight of exactly 0.0 qualifies.
   */
  private static boolean hasZeroWeight(Edge edge, NodeMap weights) {
    return weights.getDouble(edge) == 0.0;
  }

  private static boolean hasNonEmptyList(Edge edge, NodeMap lists) {
    return lists != null && lists.get(edge) != null
        && !((Collection) lists.get(edge)).isEmpty();
  }

  private static boolean hasPositiveWeight(Node2 node, NodeMap groups) {
    return groups != null && groups.get(node) != null
        && ((NodeGroupList) groups.get(node)).size() > 0;
  }

  void layerNodes(AbstractGraphLayout graph, LayerList layers) {
    boolean guard = Toggles.guard;
    if (!hasCandidates) {
      return;
    }

    ItemList groups = new ItemList();
    pendingGroups = new ItemList();
    NodeMap keys = graph.getDataMap(Keys.GROUP_KEY);
    EdgeRouteFinder finder = EdgeRouteFinder.create(graph);
    boolean needsBottomLayer = false;
    boolean needsTopLayer = false;
    NodeCursor roots = rootNodes.cursor();
    while (roots.valid()) {
      Node2 root = roots.node();
      NodeCollection members = (NodeCollection) groupsByRoot.get(root);
      if (members != null) {
        // Each group is attached to the layer node at its own layer index before the extra-layer
        // needs are judged.
        SameLayerGroup group = createGroup(graph, layers, finder, keys, root, members);
        SameLayerGroup.attachLayer(group, layers,
            layers.getNode(SameLayerGroup.layerOf(group)));
        // Lower nodes need a top layer and upper nodes a bottom layer; a group lacking one sets a
        // flag, and one shared layer is then created for all such groups.
        if (!SameLayerGroup.lowerNodes(group).isEmpty()
            && SameLayerGroup.topLayer(group) == null) {
          needsTopLayer = true;
        }
        if (!SameLayerGroup.upperNodes(group).isEmpty()
            && SameLayerGroup.bottomLayer(group) == null) {
          needsBottomLayer = true;
        }
        groups.add(group);
        if (SameLayerGroup.needsRelayout(group)) {
          pendingGroups.add(group);
        }
      }
      roots.next();
      if (guard) {
        break;
      }
    }

    Layer topLayer = null;
    if (needsTopLayer) {
      // The top layer is inserted first at index 0, so the bottom one, inserted at the size after
      // that, ends up last: with 3 layers, top goes to 0 (4 layers) and bottom to 4.
      topLayer = layers.insertNode((byte) 0, 0);
    }
    Layer bottomLayer = null;
    if (needsBottomLayer) {
      bottomLayer = layers.insertNode((byte) 0, layers.size());
    }
    PointIterator it;
    SameLayerGroup group = null;
    boolean resumed = false;
    assign:
    {
      if (needsTopLayer || needsBottomLayer) {
        it = groups.iterator();
        while (it.valid()) {
          group = (SameLayerGroup) it.current();
          if (guard) {
            resumed = true;
            break assign;
          }
          // Only missing layers are filled in; a group may get null for the side whose shared
          // layer was not needed.
          if (group != null) {
            if (SameLayerGroup.topLayer(group) == null) {
              SameLayerGroup.setTopLayer(group, topLayer);
            }
            if (SameLayerGroup.bottomLayer(group) == null) {
              SameLayerGroup.setBottomLayer(group, bottomLayer);
            }
          }
          it.next();
          if (guard) {
            break;
          }
        }
      }
      // Every group assigns its nodes before any group is placed.
      it = groups.iterator();
      while (it.valid()) {
        ((SameLayerGroup) it.current()).assignNodes(graph);
        it.next();
        if (guard) {
          break assign;
        }
      }
      it = groups.iterator();
    }

    while (resumed || it.valid()) {
      if (!resumed) {
        group = (SameLayerGroup) it.current();
        if (guard) {
          return;
        }
      }
      resumed = false;
      // Groups that still need relayout are left for layerNodesWithBounds; the others are placed
      // now without a router.
      if (!SameLayerGroup.needsRelayout(group)) {
        group.place(graph, layers, null);
      }
      it.next();
      if (guard) {
        break;
      }
    }

    // Cleanup runs only in this pass; the bounded pass only normalizes and refreshes.
    postProcessor.cleanup(layers);
    postProcessor.normalize(layers);
    postProcessor.refresh(layers);
  }

  /**
   * Second pass for the groups deferred by layerNodes: each one is reset and placed again, this
   * time with the given router.
   */
  void layerNodesWithBounds(AbstractGraphLayout graph,
                            LayerList layers,
                            SameLayerEdgeRouter router) {
    boolean guard = Toggles.guard;
    if (!hasCandidates) {
      return;
    }

    if (pendingGroups.isEmpty()) {
      return;
    }

    PointIterator it = pendingGroups.iterator();
    while (it.valid()) {
      SameLayerGroup group = (SameLayerGroup) it.current();
      group.reset();
      group.place(graph, layers, router);
      it.next();
      if (guard) {
        return;
      }
    }

    postProcessor.normalize(layers);
    postProcessor.refresh(layers);
  }

  private boolean isEdgeAllowed(Edge edge) {
    // Edges missing from the map read as false here, so they may not take the left or right side.
    return candidateKey == null
        || candidateKey.getBool(edge);
  }

  // Distributes the members of a root over the sides of a new group.
  private SameLayerGroup createGroup(AbstractGraphLayout graph,
                                     LayerList layers,
                                     EdgeRouteFinder finder,
                                     NodeMap keys,
                                     Node2 root,
                                     NodeCollection members) {
    boolean guard = Toggles.guard;
    SameLayerGroup group = new SameLayerGroup(this, root, layers, null);

    int rank = SameLayerGroup.layerOf(group);
    // atBottom needs a right-side (-2) constraint somewhere and the group in the last layer; atTop
    // needs a left-side (2) constraint and the group in layer 0.
    boolean atBottom = hasRightSideEdge && rank == layers.size() - 1;
    boolean atTop = hasLeftSideEdge && rank == 0;

    HashSet assigned = new HashSet<>();
    NodeCursor cursor = members.cursor();
    Node2 node = null;
    boolean checking;
    phases:
    while (true) {
      if (cursor.valid()) {
        node = cursor.node();
        // The member stays pinned while its side is chosen and is unpinned after, whichever branch
        // placed it.
        pinnedSet.set(node, true);
        Edge edge = node.edges().edge();
        if (guard) {
          checking = true;
          break;
        }
        NodeState state = nodeData != null
            ? (NodeState) nodeData.get(keyOf(node, keys))
            : null;
        boolean allowed = isEdgeAllowed(edge);
        sides:
        {
          // A root among the member's order-0 links balances left and right: left only when
          // strictly smaller, so left 1 and right 1 puts the member on the right.
          if (hasSameGroupNeighbor(root, keys, state)) {
            if (SameLayerGroup.leftNodes(group).size()
                < SameLayerGroup.rightNodes(group).size()) {
              SameLayerGroup.leftNodes(group).add(node);
              if (guard) {
                SameLayerGroup.rightNodes(group).add(node);
              }
            } else {
              SameLayerGroup.rightNodes(group).add(node);
            }
            assigned.add(node);
            if (!guard) {
              break sides;
            }
          }
          // Predecessor links send the member left and successor links right, both only over
          // allowed edges; recordNode is called only for left and right placements made here or in
          // assignToSide.
          if (allowed && hasPredecessorIn(root, keys, state)) {
            SameLayerGroup.leftNodes(group).add(node);
            assigned.add(node);
            group.recordNode(node);
            if (!guard) {
              break sides;
            }
          }
          if (allowed && hasSuccessorIn(root, keys, state)) {
            SameLayerGroup.rightNodes(group).add(node);
            assigned.add(node);
            group.recordNode(node);
            if (!guard) {
              break sides;
            }
          }
          // assignToSide may decline, leaving the member for the fallback loop below.
          if (assignToSide(node, group, atTop, atBottom, allowed)) {
            assigned.add(node);
          }
        }
        pinnedSet.clear(node);
        cursor.next();
        if (!guard) {
          continue;
        }
      }
      // Unassigned members fill an empty right list, then an empty left list (allowed edges only),
      // then the outer-layer sides, then the smaller of upper and lower: upper 2 and lower 1 gives
      // lower, and 1 and 1 gives upper.
      NodeCursor rest = members.cursor();
      while (true) {
        if (rest.valid()) {
          Node2 member = rest.node();
          boolean contains = assigned.contains(member);
          if (!guard) {
            fallback:
            {
              if (!contains) {
                pinnedSet.set(member, true);
                Edge edge = member.edges().edge();
                pinnedSet.clear(member);
                boolean allowed = isEdgeAllowed(edge);
                if (allowed && SameLayerGroup.rightNodes(group).isEmpty()) {
                  SameLayerGroup.rightNodes(group).add(member);
                  if (!guard) {
                    break fallback;
                  }
                }
                if (allowed && SameLayerGroup.leftNodes(group).isEmpty()) {
                  SameLayerGroup.leftNodes(group).add(member);
                  if (!guard) {
                    break fallback;
                  }
                }
                if (atBottom && atTop) {
                  SameLayerGroup.rightNodes(group).add(member);
                  if (!guard) {
                    break fallback;
                  }
                }
                if (atBottom) {
                  SameLayerGroup.lowerNodes(group).add(member);
                  if (!guard) {
                    break fallback;
                  }
                }
                if (atTop) {
                  SameLayerGroup.upperNodes(group).add(member);
                  if (!guard) {
                    break fallback;
                  }
                }
                if (SameLayerGroup.upperNodes(group).size()
                    > SameLayerGroup.lowerNodes(group).size()) {
                  SameLayerGroup.lowerNodes(group).add(member);
                  if (guard) {
                    SameLayerGroup.upperNodes(group).add(member);
                  }
                } else {
                  SameLayerGroup.upperNodes(group).add(member);
                }
              }
            }
            rest.next();
            if (!guard) {
              continue;
            }
            SameLayerGroup.setPending(group, true);
          }
        } else {
          // The group starts as pending and loses that state if any left member, or any right
          // member checked later, is not free to move.
          SameLayerGroup.setPending(group, true);
        }
        NodeCursor left = SameLayerGroup.leftNodes(group).cursor();
        boolean free;
        while (true) {
          check:
          {
            if (left.valid()) {
              free = isFreeToMove(graph, finder, left.node());
              if (guard) {
                break;
              }
              if (!free) {
                SameLayerGroup.setPending(group, false);
                if (!guard) {
                  break check;
                }
              }
              left.next();
              if (!guard) {
                continue;
              }
            }
          }
          // Right members are checked only when the group still needs relayout after the left
          // check; otherwise the group is returned as it is.
          free = SameLayerGroup.needsRelayout(group);
          break;
        }
        if (free) {
          cursor = SameLayerGroup.rightNodes(group).cursor();
          checking = false;
          break phases;
        }
        return group;
      }
    }

    // Stops at the first right member that is not free, since one is enough to clear the pending
    // state.
    while (checking || cursor.valid()) {
      if (!checking) {
        node = cursor.node();
      }
      checking = false;
      if (!isFreeToMove(graph, finder, node)) {
        SameLayerGroup.setPending(group, false);
        if (!guard) {
          break;
        }
      }
      cursor.next();
      if (guard) {
        break;
      }
    }

    return group;
  }

  /**
   * The far flag is the one on the root's end of the edge, the near flag the one on the member's
   * end; returning false leaves the member to the fallback in createGroup.
   */
  private boolean assignToSide(Node2 node,
                               SameLayerGroup group,
                               boolean atTop,
                               boolean atBottom,
                               boolean allowed) {
    Edge edge = node.edges().edge();
    LayoutDataProvider data = graphInfo.getLayoutData(edge);
    FixableFlag farFlag = edge.source() == node
        ? data.getTargetFlag()
        : data.getSourceFlag();
    FixableFlag nearFlag = edge.source() == node
        ? data.getSourceFlag()
        : data.getTargetFlag();
    boolean hasFar = farFlag != null && !farFlag.isNone();
    boolean hasNear = nearFlag != null && !nearFlag.isNone();
    if (!hasFar && !hasNear) {
      return false;
    }

    if (!hasFar) {
      // With only one flag, a top or bottom flag on an edge that is not allowed leaves the node
      // for the fallback.
      if (!allowed && (nearFlag.isTop() || nearFlag.isBottom())) {
        return false;
      }
      // Near left goes lower and near right goes upper, unless the node is at the outer layer on
      // that side. Near bottom goes right, anything else goes left.
      if (nearFlag.isLeft() && !atTop) {
        SameLayerGroup.lowerNodes(group).add(node);
        return true;
      }
      if (nearFlag.isRight() && !atBottom) {
        SameLayerGroup.upperNodes(group).add(node);
        return true;
      }
      if (nearFlag.isBottom()) {
        SameLayerGroup.rightNodes(group).add(node);
        group.recordNode(node);
        return true;
      }
      SameLayerGroup.leftNodes(group).add(node);
      group.recordNode(node);
      return true;
    }
    if (!hasNear) {
      if (!allowed && (farFlag.isTop() || farFlag.isBottom())) {
        return false;
      }
      // With only a far flag the mapping is reversed: left goes upper, right goes lower, bottom goes
      // left, anything else goes right.
      if (farFlag.isLeft() && !atBottom) {
        SameLayerGroup.upperNodes(group).add(node);
        return true;
      }
      if (farFlag.isRight() && !atTop) {
        SameLayerGroup.lowerNodes(group).add(node);
        return true;
      }
      if (farFlag.isBottom()) {
        SameLayerGroup.leftNodes(group).add(node);
        group.recordNode(node);
        return true;
      }
      SameLayerGroup.rightNodes(group).add(node);
      group.recordNode(node);
      return true;
    }
    // Matching top or bottom flags go to the outer side if there is one, otherwise to the smaller
    // of lower and upper, with ties to upper.
    if (farFlag.isTop() && nearFlag.isTop()
        || farFlag.isBottom() && nearFlag.isBottom()) {
      if (atTop) {
        SameLayerGroup.upperNodes(group).add(node);
        return true;
      }
      if (atBottom) {
        SameLayerGroup.lowerNodes(group).add(node);
        return true;
      }
      if (SameLayerGroup.lowerNodes(group).size()
          < SameLayerGroup.upperNodes(group).size()) {
        SameLayerGroup.lowerNodes(group).add(node);
        return true;
      }
      SameLayerGroup.upperNodes(group).add(node);
      return true;
    }
    // Example: far left, near top and not atBottom matches the first alternative, so the member
    // goes upper.
    if (!atBottom
        && (farFlag.isLeft() && !nearFlag.isLeft()
            || farFlag.isTop() && nearFlag.isRight()
            || farFlag.isBottom() && nearFlag.isRight())) {
      SameLayerGroup.upperNodes(group).add(node);
      return true;
    }
    // Example: far bottom, near left and not atTop fails every earlier test and matches the last
    // alternative here, so the member goes lower.
    if (!atTop
        && (farFlag.isRight() && !nearFlag.isRight()
            || farFlag.isTop() && nearFlag.isLeft()
            || farFlag.isBottom() && nearFlag.isLeft())) {
      SameLayerGroup.lowerNodes(group).add(node);
      return true;
    }
    // Mixed top and bottom flags fall back to right or left, and only on allowed edges.
    if (allowed && farFlag.isTop() && nearFlag.isBottom()) {
      SameLayerGroup.rightNodes(group).add(node);
      group.recordNode(node);
      return true;
    }
    if (allowed && farFlag.isBottom() && nearFlag.isTop()) {
      SameLayerGroup.leftNodes(group).add(node);
      group.recordNode(node);
      return true;
    }
    // Remaining pairs, such as both flags left or mixed top and bottom on an edge that is not
    // allowed, are not placed here.
    return false;
  }

  /**
   * Tests whether the root's key is among the member's order-0 links, using equals, whereas the
   * conflict checks compare keys by reference.
   */
  private boolean hasSameGroupNeighbor(Node2 node,
                                       NodeMap keys,
                                       NodeState state) {
    boolean guard = Toggles.guard;
    if (state != null && NodeState.list(state) != null) {
      Object key = keyOf(node, keys);
      PointIterator it = NodeState.list(state).iterator();
      while (it.valid()) {
        boolean equal = it.current().equals(key);
        if (guard) {
          return equal;
        }
        if (equal) {
          return true;
        }
        it.next();
      }
    }
    return false;
  }

  /**
   * True when the member's state lists the root's key in its prev list; a member without state
   * never qualifies.
   */
  private boolean hasPredecessorIn(Node2 node,
                                   NodeMap keys,
                                   NodeState state) {
    if ((state != null)
        && state.containsPrev(keyOf(node, keys))) {
      return true;
    }
    return false;
  }

  /**
   * Same as hasPredecessorIn, but against the next list.
   */
  private boolean hasSuccessorIn(Node2 node,
                                 NodeMap keys,
                                 NodeState state) {
    if ((state != null)
        && state.containsNext(keyOf(node, keys))) {
      return true;
    }
    return false;
  }

  /**
   * Hands every edge of the group map to the visitor together with the layout context, in cursor
   * order.
   */
  void propagateGroups(AbstractGraphLayout graph) {
    boolean guard = Toggles.guard;
    if (groupMap != null) {
      EdgeCursor cursor = groupMap.cursor();
      while (cursor.valid()) {
        visitor.visitEdge(graph, graphInfo, cursor.edge());
        cursor.next();
        if (guard) {
          break;
        }
      }
    }
  }

  /**
   * Copies the annotation only when the source has one, the target has none and the target is a
   * LayoutSink, so an existing value is never overwritten.
   */
  private static void copyPreferredValue(Annotated target, Annotated source) {
    if (source.getAnnotation() != null
        && target.getAnnotation() == null
        && target instanceof LayoutSink) {
      ((LayoutSink) target).setAnnotation(source.getAnnotation());
    }
  }

  // The mapped key of the node, or the node itself when there is none.
  private static Object keyOf(Node2 node, NodeMap keys) {
    // The same key is used in nodeData, the constraint lists and the memento mapping, so nodes
    // sharing a mapped key share one state.
    return keys != null && keys.get(node) != null ? keys.get(node) : node;
  }

  // synthesized accessors

  static LayoutContext getGraphInfo(SameLayerAssigner assigner) {
    // Static accessors give code elsewhere in the package access to the assigner's private state.
    return assigner.graphInfo;
  }

  static PinnedSet getPinnedSet(SameLayerAssigner assigner) {
    // Null until assignLayers has found at least one leaf.
    return assigner.pinnedSet;
  }

  static void copyValueFrom(Annotated target, Annotated source) {
    copyPreferredValue(target, source);
  }

  static ComponentVisitor getContext(SameLayerAssigner assigner) {
    return assigner.visitor;
  }

  static EdgeGroup getGroupMap(SameLayerAssigner assigner) {
    return assigner.groupMap;
  }

  static EdgeGroup setGroupMap(SameLayerAssigner assigner, EdgeGroup groupMap) {
    // Returns the value it stored so the call can be used inside an expression.
    assigner.groupMap = groupMap;
    return groupMap;
  }
}
